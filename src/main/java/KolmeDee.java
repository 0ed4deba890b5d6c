/*
 * Holds a mesh of points and four-int face records and draws it as flat-shaded filled triangles
 * with AWT. rotate builds the matrix from the angles kx, ky, kz plus the offset x, y, z, and
 * projects each point into screen x, screen y and integer depth in rpoints. rotateNormals rebuilds
 * the same rotation without the offset and turns each face normal into a shade index in rnormals.
 * render then culls faces by winding, sorts the rest by depth and paints them far to near, so both
 * rotate calls must run before it.
 */
import java.awt.Color;
import java.awt.Graphics;

public class KolmeDee {
	public float[] points;
	public int[] rpoints;
	public float[] normals;
	public int[] rnormals;
	public int[] faces;
	public int npoints;
	public int nfaces;
	public float kx, ky, kz;
	public float x, y, z;
	public float[][] matrix = new float[4][4];
	private Color[] pal;

	int[] sfaces;
	int nsfaces;
	int [][]stable1, stable1z, stable2, stable2z;
	public int maxs,mins,avgs,minz,maxz;

	public KolmeDee(int npoints,float[] points,int nfaces,int[]faces, Color[]colors) {
		// colors must hold at least 32 entries; they fill pal[32..63], above 32 black entries that
		// shade faces turned away.
		rpoints = new int[npoints * 3];
		normals=new float[nfaces*3];
		rnormals=new int[nfaces];
		this.npoints=npoints;
		this.points=points;
		this.nfaces=nfaces;
		this.faces=faces;
		sfaces=new int[1024];
		stable1=new int[1024][16];
		stable1z=new int[1024][16];
		
		calcNormals();
		
		pal=new Color[64];
		for (int f=0;f<32;f++) {
			pal[f]=Color.black;
		}
		for (int f=0;f<32;f++) {
			pal[f+32]=colors[f];
		}
		 
	}
	/**
	 * Each face uses only its first three vertex indices a, b, c; the normal is the cross product
	 * of edges a-b and a-c, scaled to unit length.
	 */
	void calcNormals() {
		for (int i=0;i<nfaces;i++) {
			int av=faces[i*4+0]*3;
			int bv=faces[i*4+1]*3;
			int cv=faces[i*4+2]*3;
			float ax = points[av+0]-points[bv+0];
			float ay = points[av+1]-points[bv+1];
			float az = points[av+2]-points[bv+2];
			float bx = points[av+0]-points[cv+0];
			float by = points[av+1]-points[cv+1];
			float bz = points[av+2]-points[cv+2];
			float crossX = ay * bz - az * by;
			float crossY = az * bx - ax * bz;
			float crossZ = ax * by - ay * bx;
			float length=(float)Math.sqrt(crossX*crossX + crossY*crossY + crossZ*crossZ);
			normals[i*3+0]=crossX/length;
			normals[i*3+1]=crossY/length;
			normals[i*3+2]=crossZ/length;
		}
	}
	
	
	/**
	 * In-place quicksort of sfaces[begin..end], both ends inclusive, ascending.
	 */
	private final void sort(int begin, int end) {
		int sortPivot=sfaces[(begin+end) / 2];
		int i = begin;
		int j = end;
		while (true) {
			while (sfaces[i]<sortPivot) i++;
			while (sortPivot<sfaces[j]) j--;
			if (i<j) {
				int c=sfaces[i];
				sfaces[i]=sfaces[j];
				sfaces[j]=c;
			}
			if (i <= j) {
				i++;
				j--;
			}
			if (i > j) break;
		}
		if (begin < j) sort(begin, j);
		if (i < end) sort(i, end);
	}
	
	public void rotate() {
		Matrix.rotate(matrix, kx, ky, kz);
		
		matrix[3][0]+=x;
		matrix[3][1]+=y;
		matrix[3][2]+=z;

		final float a00=matrix[0][0];
		final float a01=matrix[0][1];
		final float a02=matrix[0][2];
		final float a10=matrix[1][0];
		final float a11=matrix[1][1];
		final float a12=matrix[1][2];
		final float a20=matrix[2][0];
		final float a21=matrix[2][1];
		final float a22=matrix[2][2];
		final float a30=matrix[3][0];
		final float a31=matrix[3][1];
		final float a32=matrix[3][2];

		int npoints=this.npoints;

		for (int i=0;i<npoints;i++) {
			final float x=points[i*3+0];
			final float y=points[i*3+1];
			final float z=points[i*3+2];
			// Points are row vectors times the matrix; dividing by zp gives perspective with scale
			// 200 centred on (160, 100), with y flipped, e.g. x=1, zp=2 gives screen x 260.
			final float zp=x*a02+y*a12+z*a22+a32;
			rpoints[i*3+2]=(int)(zp);
			rpoints[i*3+0]=(int)((x*a00+y*a10+z*a20+a30)*200.0f/zp+160.0f);
			rpoints[i*3+1]=(int)(100.0f-(x*a01+y*a11+z*a21+a31)*200.0f/zp);
		}
	}

	public void rotateNormals() {
		Matrix.rotate(matrix, kx, ky, kz);

		final float a00=matrix[0][0];
		final float a01=matrix[0][1];
		final float a02=matrix[0][2];
		final float a10=matrix[1][0];
		final float a11=matrix[1][1];
		final float a12=matrix[1][2];
		final float a20=matrix[2][0];
		final float a21=matrix[2][1];
		final float a22=matrix[2][2];
		

		int nfaces=this.nfaces;

		for (int i=0;i<nfaces;i++) {
			final float x=normals[i*3+0];
			final float y=normals[i*3+1];
			final float z=normals[i*3+2];
			// Only the depth part of the rotated unit normal is kept, so the value lies in -31..31
			// and 32 plus it indexes pal; negative values land in the black half.
			rnormals[i]=(int)(31.0*(x*a02+y*a12+z*a22));
		}
	}
	
	public void render(Graphics g) {
		int[]px=new int[3];
		int[]py=new int[3];


		int nfaces=this.nfaces;
		int i;
		
		int nsfaces=0;
		for (i=0;i<nfaces;i++) {
			int i0=faces[i*4+0]*3;
			int i1=faces[i*4+1]*3;
			int i2=faces[i*4+2]*3;
			// The sign of this screen-space cross product gives the winding; faces with a negative
			// result are skipped.
			int cross=(rpoints[i0+0]-rpoints[i1+0])*(rpoints[i2+1]-rpoints[i1+1])-(rpoints[i0+1]-rpoints[i1+1])*(rpoints[i2+0]-rpoints[i1+0]);
			if (cross>=0) {
				// The key holds the depth sum in the high bits and the face index in the low 16,
				// so sorting orders by depth and a mask recovers the index.
				sfaces[nsfaces++]=((rpoints[i0+2]+rpoints[i1+2]+rpoints[i2+2])<<16)+i;
			}
		}
		
		if (nsfaces>0) sort(0,nsfaces-1);
		
		// Walking from the largest key down draws deeper faces first, so nearer ones paint over
		// them.
		for (i=nsfaces-1;i>=0;i--) {
			int fid=sfaces[i] & 0xffff;
			int i0 = faces[fid*4+0]*3;
			int i1 = faces[fid*4+1]*3;
			int i2 = faces[fid*4+2]*3;
			
			px[0] = rpoints[i0+0];
			py[0] = rpoints[i0+1];
			px[1] = rpoints[i1+0];
			py[1] = rpoints[i1+1];
			px[2] = rpoints[i2+0];
			py[2] = rpoints[i2+1];
			
			g.setColor(pal[32+rnormals[fid]]);
			g.fillPolygon(px, py, 3);
			
		}
		
	}
}
