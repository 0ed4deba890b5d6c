/**
 * Helpers for 4x4 float matrices used as affine transforms on row vectors, with the last column
 * fixed at 0,0,0,1. identity resets a matrix, mul replaces its first argument with the product of
 * both, and rotate builds a rotation by chaining identity and mul.
 */
class Matrix {
	static void identity(float[][]mat) {
		for (int y=0;y<4;y++)
			for (int x=0;x<4;x++)
				mat[y][x]=0.0f;
		mat[0][0]=1.0f;
		mat[1][1]=1.0f;
		mat[2][2]=1.0f;
		mat[3][3]=1.0f;
	}

	/**
	 * Computes dmat = dmat * smat, treating the fourth column of both as 0,0,0,1; results go to
	 * temp first because each entry reads rows of dmat that would otherwise already be
	 * overwritten.
	 */
	static void mul(float[][]dmat,float[][]smat) {
		float[][] temp=new float[4][4];
		temp[0][0]=dmat[0][0]*smat[0][0]+dmat[0][1]*smat[1][0]+dmat[0][2]*smat[2][0];
		temp[0][1]=dmat[0][0]*smat[0][1]+dmat[0][1]*smat[1][1]+dmat[0][2]*smat[2][1];
		temp[0][2]=dmat[0][0]*smat[0][2]+dmat[0][1]*smat[1][2]+dmat[0][2]*smat[2][2];
		temp[0][3]=0.0f;
		temp[1][0]=dmat[1][0]*smat[0][0]+dmat[1][1]*smat[1][0]+dmat[1][2]*smat[2][0];
		temp[1][1]=dmat[1][0]*smat[0][1]+dmat[1][1]*smat[1][1]+dmat[1][2]*smat[2][1];
		temp[1][2]=dmat[1][0]*smat[0][2]+dmat[1][1]*smat[1][2]+dmat[1][2]*smat[2][2];
		temp[1][3]=0.0f;
		temp[2][0]=dmat[2][0]*smat[0][0]+dmat[2][1]*smat[1][0]+dmat[2][2]*smat[2][0];
		temp[2][1]=dmat[2][0]*smat[0][1]+dmat[2][1]*smat[1][1]+dmat[2][2]*smat[2][1];
		temp[2][2]=dmat[2][0]*smat[0][2]+dmat[2][1]*smat[1][2]+dmat[2][2]*smat[2][2];
		temp[2][3]=0.0f;
		// The translation row is dmat's translation carried through smat's 3x3 part, plus smat's
		// own translation.
		temp[3][0]=dmat[3][0]*smat[0][0]+dmat[3][1]*smat[1][0]+dmat[3][2]*smat[2][0]+smat[3][0];
		temp[3][1]=dmat[3][0]*smat[0][1]+dmat[3][1]*smat[1][1]+dmat[3][2]*smat[2][1]+smat[3][1];
		temp[3][2]=dmat[3][0]*smat[0][2]+dmat[3][1]*smat[1][2]+dmat[3][2]*smat[2][2]+smat[3][2];
		temp[3][3]=1.0f;
		for (int y=0;y<4;y++)
			for (int x=0;x<4;x++)
				dmat[y][x]=temp[y][x];		
	}
	
	/**
	 * Overwrites mat with a rotation by kx about x, then ky about y (in roty), then kz about z (in
	 * rotz). Angles are in radians, and the translation row ends at zero.
	 */
	public static void rotate (final float[][]mat,float kx,float ky,float kz) {
		float [][] roty=new float[4][4];
		float [][] rotz=new float[4][4];
		identity(mat);
		mat[1][1]=(float)Math.cos(kx);
		mat[1][2]=(float)Math.sin(kx);
		mat[2][1]=-(float)Math.sin(kx);
		mat[2][2]=(float)Math.cos(kx);
		identity(roty);
		roty[0][0]=(float)Math.cos(ky);
		roty[0][2]=-(float)Math.sin(ky);
		roty[2][0]=(float)Math.sin(ky);
		roty[2][2]=(float)Math.cos(ky);
		identity(rotz);
		rotz[0][0]=(float)Math.cos(kz);
		rotz[0][1]=(float)Math.sin(kz);
		rotz[1][0]=-(float)Math.sin(kz);
		rotz[1][1]=(float)Math.cos(kz);
		// Multiplying in this order applies x, then y, then z to row vectors.
		Matrix.mul(mat,roty);
		Matrix.mul(mat,rotz);
	}	
}
