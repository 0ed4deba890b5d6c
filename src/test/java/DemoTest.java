/*
 * Tests Demo through a shared instance that load() builds once with Host's code base. The tests
 * check what init loads, swap, the three dither tints, that stop ends the animation thread, and
 * the last frame of each scene. Scenes are drawn into offscreen images rather than a window.
 * Several tests share one demo instance, and stopEndsTheRunningScenes adds it to a frame and
 * starts it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DemoTest {

	/**
	 * Set once in load() and read by most tests.
	 */
	static Demo demo;

	@BeforeAll
	static void load() throws Exception {
		demo = new Demo();
		demo.setStub(new Host(new URL(Demo.class.getResource("Demo.class"), ".")));
		demo.init();
	}

	static int[] grab(Image a, int w, int h) throws Exception {
		int pixels[] = new int[w*h];
		// The pixels are ARGB in row-major order, so the pixel at x, y is at index y*w+x. For
		// example, [100*320+220] is x 220, y 100.
		new PixelGrabber(a, 0, 0, w, h, pixels, 0, w).grabPixels();
		return pixels;
	}

	@Test
	void initLoadsModelsPicturesAndClips() throws Exception {
		assertEquals(564, demo.ankka.nfaces);
		assertEquals(564, demo.ankka2.nfaces);
		// Each coordinate of ankka is five times the matching coordinate of ankka2.
		for (int i=0;i<demo.ankka2.npoints*3;i++) assertEquals(5*demo.ankka2.points[i], demo.ankka.points[i]);
		assertEquals(32, demo.tunneli.nfaces);
		assertEquals(256, demo.blob.nfaces);
		assertEquals(0xFF00FF00, grab(demo.five_coders, 320, 200)[100*320+220]);
		assertEquals(0xFFFF0000, grab(demo.ravedemo, 320, 200)[90*320+150]);
		assertEquals(0xFFFAFAFA, grab(demo.jmagic, 64, 38)[0]);
		assertNotNull(demo.musa); assertNotNull(demo.ankka_ankka); assertNotNull(demo.sireeni);
		assertNotNull(demo.phong); assertNotNull(demo.fase); assertNotNull(demo.nosiren); assertNotNull(demo.aanesta);
	}

	@Test
	void missingFilesLeaveModelsNullAndPicturesDark() throws Exception {
		// A new, empty directory is used as the code base, so no model, picture or clip file
		// exists. init must still finish without throwing.
		File empty = Files.createTempDirectory("demo").toFile();
		Demo d = new Demo();
		d.setStub(new Host(empty.toURI().toURL()));
		d.init();
		assertNull(d.ankka);
		assertNull(d.blob);
		assertEquals(0xFF000000, grab(d.five_coders, 320, 200)[100*320+220]);
		d.musa.play();
		d.musa.stop();
	}

	@Test
	void swapReadsLittleEndianSigned() {
		assertEquals(0x1234, demo.swap(0x3412));
		// 0xFFFF becomes -1, which shows that the swapped value is sign-extended.
		assertEquals(-1, demo.swap(0xFFFF));
	}

	@Test
	void tintsFadeFromTheirCentres() throws Exception {
		BufferedImage a = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		for (int y=0;y<200;y++) for (int x=0;x<320;x++) a.setRGB(x, y, 0xFFFFFF);
		a.setRGB(63, 36, 0x000000);
		// The input is all white except for one black pixel. The green tint is 255 at (220,100)
		// and 185 at 100 pixels to the left, and the black pixel stays black.
		int p[] = grab(demo.dither(a), 320, 200);
		assertEquals(0xFF000000+(255<<8), p[100*320+220]);
		assertEquals(0xFF000000+(185<<8), p[100*320+120]);
		assertEquals(0xFF000000, p[36*320+63]);
		p = grab(demo.dither2(a), 320, 200);
		assertEquals(0xFF000000+(255<<16), p[90*320+150]);
		assertEquals(0xFF000000+(185<<16), p[90*320+50]);
		assertEquals(0xFF000000, p[36*320+63]);
		p = grab(demo.dither3(a), 64, 38);
		assertEquals(0xFFFAFAFA, p[0]);
		assertEquals(0xFF686868, p[37*64+63]);
		assertEquals(0xFF000000, p[36*64+63]);
	}

	@Test
	void stopEndsTheRunningScenes() throws Exception {
		Frame f = new Frame();
		f.add(demo);
		f.setSize(320, 200);
		f.setVisible(true);
		demo.start();
		// The thread is kept before stop, so it can still be joined afterwards.
		Thread t = demo.anim;
		Thread.sleep(500);
		demo.stop();
		// Waits at most three seconds, then checks that the thread has died.
		t.join(3000);
		f.dispose();
		assertFalse(t.isAlive());
	}

	// Plays one scene into an offscreen screen and returns the screen.
	interface Scene { void play(Graphics s, Graphics b, Image i); }

	static BufferedImage play(Scene scene) {
		BufferedImage screen = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		BufferedImage back = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		// The scene draws on the screen and the back buffer. Only the screen is returned, so each
		// test checks the final frame.
		scene.play(screen.getGraphics(), back.getGraphics(), back);
		return screen;
	}

	@Test
	void titlesEndOnTheRedPicture() {
		assertEquals(0xFFFF0000, play(demo::alku).getRGB(150, 90));
	}

	@Test
	void duckEndsYellowAtItsCentre() {
		BufferedImage s = play(demo::ankka);
		// Projects the duck's centre the same way the screen is laid out: 160 plus x times 200
		// divided by z.
		int c = s.getRGB(160+(int)(demo.phong_ankka.x*200/demo.phong_ankka.z), 100);
		// The pixel must have some red, and its red must equal its green.
		assertTrue((c & 0xFF0000) > 0 && ((c>>16)&255) == ((c>>8)&255), Integer.toHexString(c));
	}

	@Test
	void tunnelEndsPurpleRoundTheCentre() {
		assertEquals(0xFF800080, play(demo::tunnel).getRGB(160, 140));
	}

	@Test
	void blobEndsBlueUnderTheLogo() {
		BufferedImage s = play(demo::blob);
		assertEquals(0xFFFAFAFA, s.getRGB(0, 0));
		// Red and green are zero while blue is above 128.
		assertEquals(0, s.getRGB(160, 100) & 0xFFFF00);
		assertTrue((s.getRGB(160, 100) & 255) > 128);
	}

	@Test
	void duck2EndsOnTheEndText() {
		BufferedImage s = play(demo::ankka2);
		boolean white = false;
		// The pixel passes if any one in rows 65 to 80 and columns 120 to 199 is pure white.
		for (int y=65;y<=80;y++) for (int x=120;x<200;x++) white |= s.getRGB(x, y) == 0xFFFFFFFF;
		assertTrue(white);
		assertEquals(0xFF000000, s.getRGB(160, 140));
	}
}
