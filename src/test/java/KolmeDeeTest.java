import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

public class KolmeDeeTest {

	static Color[] reds() {
		Color c[] = new Color[32];
		for (int i=0;i<32;i++) c[i] = new Color(8*i,0,0);
		return c;
	}

	// Renders the faces at z 500 onto white and returns the picture.
	static BufferedImage render(float[] points, int[] faces) {
		KolmeDee k = new KolmeDee(points.length/3, points, faces.length/4, faces, reds());
		k.z = 500;
		k.rotate();
		k.rotateNormals();
		BufferedImage a = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = a.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 320, 200);
		k.render(g);
		return a;
	}

	static final float[] FACE = { 0,0,0, -100,0,0, 0,-100,0 };

	@Test
	void frontFaceIsBrightestAndBackFaceCulled() {
		assertEquals(new Color(248,0,0).getRGB(), render(FACE, new int[] { 0,1,2,0 }).getRGB(150, 110));
		assertEquals(0xFFFFFFFF, render(FACE, new int[] { 0,2,1,0 }).getRGB(150, 110));
	}

	@Test
	void nearerFaceIsPaintedOverFarther() {
		// The near face comes first and is tilted, so it takes a darker colour than the far one.
		float p[] = { 0,0,0, -100,0,0, 0,-100,-50, 0,0,300, -100,0,300, 0,-100,300 };
		BufferedImage a = render(p, new int[] { 0,1,2,0, 3,4,5,0 });
		assertEquals(new Color(8*27,0,0).getRGB(), a.getRGB(155, 105));
	}

	@Test
	void rotateTurnsAboutXThenY() {
		float m[][] = new float[4][4];
		Matrix.rotate(m, (float)(Math.PI/2), (float)(Math.PI/2), 0);
		// y goes to z about x, then z to x about y; x goes to -z about y
		assertArrayEquals(new float[] { 1,0,0,0 }, m[1], 1e-6f);
		assertArrayEquals(new float[] { 0,0,-1,0 }, m[0], 1e-6f);
	}
}
