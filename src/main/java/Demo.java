/*
 * Runs a fixed-length demo as an applet: init reads four meshes from one binary file, loads sound
 * clips and recolours three images, then start launches a thread whose run plays five timed scenes
 * in a row. Every animated scene clears a shared 320x200 back buffer, moves one KolmeDee model,
 * calls rotate, rotateNormals and render on it, then copies the buffer to the screen. Each timing
 * loop polls now(), so interrupting the thread from stop() ends the show at the next poll.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Demo extends Applet implements Runnable {

	KolmeDee ankka,phong_ankka,ankka2,tunneli,blob;

	public Thread anim;

	AudioClip musa,ankka_ankka,sireeni,phong,fase,nosiren,aanesta;

	Image five_coders,ravedemo;

	Image jmagic;

	// Converts a little-endian 16-bit value to a signed int
	int swap(int x) {
		// Example: a raw read of 0x0102 becomes 0x01 + 0x0200 = 513; a raw 0x00FF becomes 0xFF00 =
		// 65280, which is 32768 or more, so it is returned as -256.
		int y = (x>>8)+((x & 255)<<8);
		if (y >= 32768) y -= 65536;
		return y;
	}

	public void init() {
	float x[],x2[],tunneli_x[],blob_x[];
	int f[],f2[],tunneli_f[],blob_f[];
	Color colf[];
	URL u;

		colf = new Color[32];

	try {
		// The file holds four meshes back to back, each as a vertex count, three coordinates per
		// vertex, a face count, then three vertex indices per face.
		u = new URL(this.getCodeBase(),"kolmedee.3d");
		DataInputStream d = new DataInputStream((InputStream)
                                          u.getContent());
		int vert = swap(d.readUnsignedShort());

		x=new float[vert*3];
		// Coordinates of this first mesh are scaled by five.
		for (int i=0;i<vert*3;i++) x[i] = 5*swap(d.readUnsignedShort());
		int nfaces = swap(d.readUnsignedShort());
		// Skips the first nfaces-564 faces, so only the last 564 are kept.
		for (int i=0;i<(nfaces-564)*3;i++) d.readUnsignedShort();
		nfaces = 564;
		f=new int[nfaces*4];
		for (int i=0;i<nfaces;i++) {
			// Indices are stored in reverse order, slots 2, 1, 0; slot 3 of each face is set to
			// zero.
			f[i*4+2] = swap(d.readUnsignedShort());
			f[i*4+1] = swap(d.readUnsignedShort());
			f[i*4+0] = swap(d.readUnsignedShort());
			f[i*4+3] = 0;
		}
		/* Duck colors */
		for(int i=0;i<32;i++) colf[i] = new Color(8*i,8*i,0);
		ankka = new KolmeDee(vert,x,nfaces,f,colf);
		/* Phong duck colors */
		for(int i=0;i<6;i++) colf[i] =
			new Color(0,0,0); /* Black */
		for(int i=6;i<26;i++) colf[i] =
			new Color(9*(i-6),9*(i-6),0); /* Shades of yellow */
		for(int i=26;i<32;i++) colf[i] =
			new Color(8*i,8*i,42*(i-26)); /* Highlights */
		// The same colf array is refilled before each KolmeDee is built, so each model gets the
		// palette set just before its constructor call.
		phong_ankka = new KolmeDee(vert,x,nfaces,f,colf);
		ankka.z = 4000;

d.close();
// Reopens the file so the first mesh is read again from the start, this time unscaled and with all
// of its faces, followed in the same stream by the tunnel and blob meshes.
d = new DataInputStream((InputStream)(new URL(this.getCodeBase(),"kolmedee.3d")).getContent());

	/* Duck 2 */
	vert = swap(d.readUnsignedShort());
	x2 = new float[vert*3];
	for (int i=0;i<vert*3;i++) x2[i] = swap(d.readUnsignedShort());
	nfaces = swap(d.readUnsignedShort());
	f2 = new int[nfaces*4];
	for (int i=0;i<nfaces;i++) {
		f2[i*4+2] = swap(d.readUnsignedShort());
		f2[i*4+1] = swap(d.readUnsignedShort());
		f2[i*4+0] = swap(d.readUnsignedShort());
		f2[i*4+3] = 0;
	}
	for(int i=0;i<32;i++) colf[i] = new Color(8*i,8*i,0);
	ankka2 = new KolmeDee(vert,x2,nfaces,f2,colf);


	/* Tunneli */
	vert = swap(d.readUnsignedShort());
	tunneli_x = new float[vert*3];
	for (int i=0;i<vert*3;i++) tunneli_x[i] = swap(d.readUnsignedShort());
	nfaces = swap(d.readUnsignedShort());
	tunneli_f = new int[nfaces*4];
	for (int i=0;i<nfaces;i++) {
		tunneli_f[i*4+2] = swap(d.readUnsignedShort());
		tunneli_f[i*4+1] = swap(d.readUnsignedShort());
		tunneli_f[i*4+0] = swap(d.readUnsignedShort());
		tunneli_f[i*4+3] = 0;
	}
		for(int i=0;i<32;i++) colf[i] = new Color(128+4*i,0,128+4*i);
	tunneli = new KolmeDee(vert,tunneli_x,nfaces,tunneli_f,colf);

	/* blob */
	vert = swap(d.readUnsignedShort());
	blob_x = new float[vert*3];
	for (int i=0;i<vert*3;i++) blob_x[i] = swap(d.readUnsignedShort());
	nfaces = swap(d.readUnsignedShort());
	blob_f = new int[nfaces*4];
	for (int i=0;i<nfaces;i++) {
		// Unlike the other meshes, blob faces keep the file's index order.
		blob_f[i*4+0] = swap(d.readUnsignedShort());
		blob_f[i*4+1] = swap(d.readUnsignedShort());
		blob_f[i*4+2] = swap(d.readUnsignedShort());
		blob_f[i*4+3] = 0;
	}
	for(int i=0;i<32;i++) colf[i] = new Color(0,0,(int)
		(140+50*(Math.sin(i/4.0)+1)));
	blob = new KolmeDee(vert,blob_x,nfaces,blob_f,colf);
	d.close();

	}
		catch (IOException ex) { }

musa = getAudioClip(getCodeBase(),"musa.au");
ankka_ankka = getAudioClip(getCodeBase(),"ankka.au");
sireeni = getAudioClip(getCodeBase(),"siren.au");
phong = getAudioClip(getCodeBase(),"phong.au");
fase = getAudioClip(getCodeBase(),"fase.au");
nosiren = getAudioClip(getCodeBase(),"nosiren.au");
aanesta = getAudioClip(getCodeBase(),"aanesta.au");

		five_coders=dither(getImage(getCodeBase(),"fivecode.gif"));

		ravedemo=dither2(getImage(getCodeBase(),"ravedemo.gif"));

		jmagic=dither3(getImage(getCodeBase(),"vapise.gif"));

	}

		// Takes image and makes it greenish
		Image dither(Image a)
		{
			int pixels[]=new int[320*200],val;

			PixelGrabber pgr = new PixelGrabber(a, 0, 0, 320, 200,
			pixels, 0, 320);

			try
			 { pgr.grabPixels(); }
			catch (InterruptedException e)
			 { }

			for(int y=0;(y<200);y++)
			    for(int x=0;(x<320);x++)
				 {
				val=0;
				// Only pixels whose low (blue) byte is above 127 get lit; the green level falls
				// with distance from (220,100), e.g. 255 at that point and 255-70=185 at
				// (320,100).
				if ((pixels[y*320+x]&255)>127) val=(int)(255.0-0.7*Math.sqrt((x-220)*(x-220)+(y-100)*(y-100)));
				if (val>255) val=255;
				pixels[y*320+x]=0xFF000000+(val<<8);
				}
		    return createImage(new MemoryImageSource(320, 200, pixels, 0, 320));
		}

		// Takes image and makes it reddish
		Image dither2(Image a)
		{
			int pixels[]=new int[320*200],val;

			PixelGrabber pgr = new PixelGrabber(a, 0, 0, 320, 200,
			pixels, 0, 320);

			try
			 { pgr.grabPixels(); }
			catch (InterruptedException e)
			 { }

			for(int y=0;(y<200);y++)
			    for(int x=0;(x<320);x++)
				 {
				val=0;
				// Same as dither but centred at (150,90) and written into the red byte.
				if ((pixels[y*320+x]&255)>127) val=(int)(255.0-0.7*Math.sqrt((x-150)*(x-150)+(y-90)*(y-90)));
				if (val>255) val=255;
				pixels[y*320+x]=0xFF000000+(val<<16);
				}
		    return createImage(new MemoryImageSource(320, 200, pixels, 0, 320));
		}

		// Takes image and makes it grey, fading out away from the top left corner
		Image dither3(Image a)
		{
			int pixels[]=new int[64*38],val;

			PixelGrabber pgr = new PixelGrabber(a, 0, 0, 64, 38,
			pixels, 0, 64);

			try
			 { pgr.grabPixels(); }
			catch (InterruptedException e)
			 { }

			for(int y=0;(y<38);y++)
			    for(int x=0;(x<64);x++)
				 {
				val=120;
				if ((pixels[y*64+x]&255)>127) val=250;
				// At the far corner (63,37) the distance is about 73.06, so 146 is subtracted:
				// bright pixels end at 104 and dark ones clamp to 0.
				val-=(int)(Math.sqrt(x*x+y*y)*2);
				if (val<0) val=0;
				if (val>255) val=255;
				pixels[y*64+x]=0xFF000000+(val<<16)+(val<<8)+val;
				}
		return createImage(new MemoryImageSource(64, 38, pixels, 0, 64));
		}

	public void start() {
		anim = new Thread(this);
		anim.start();

	}

	public void stop() {
		// Only sets the interrupt flag; the scene loops notice it through now().
		anim.interrupt();
	}

	// Clock for the timed scene loops; once stop() has interrupted the thread, silences the loops
	// and ends the run.
	long now() {
		if (Thread.currentThread().isInterrupted()) {
			musa.stop();
			ankka_ankka.stop();
			sireeni.stop();
			throw new ThreadDeath();
		}
		return System.currentTimeMillis();
	}

	void ankka(Graphics screen, Graphics backbuff, Image backimage)

	{
		float t=0;
		Toolkit tk;
		int frametime=0;

		tk = this.getToolkit();

		screen.setColor(Color.white);

		musa.loop();
		ankka_ankka.loop();
		long start_time=System.currentTimeMillis();

		// t grows by one per frame, so motion speed depends on frame rate; the duck circles with
		// radius 1500 around z=5500 and ky turns by pi/10 per frame, one full turn every 20
		// frames.
		while ((now()-start_time)<5250) {
                      t += 1;
	              ankka.kx = (float)(-Math.PI/2+0.5*Math.sin(t/2.0));
		      ankka.ky = (float)(Math.PI*t/10+Math.PI);
	              ankka.z = (float)(5500+1500*Math.sin(Math.PI*t/10));
		      ankka.x = (float)(-1500*Math.cos(Math.PI*t/10));
			backbuff.setColor(Color.black);
			backbuff.fillRect(0,0,320,200);
	                ankka.rotate();
			ankka.rotateNormals();
			ankka.render(backbuff);
			frametime++;
			screen.drawImage(backimage,0,0,null);
			tk.sync();
		}
		ankka_ankka.stop();

		musa.stop();
		ankka_ankka.stop();

		phong.play();
		start_time=System.currentTimeMillis();
		// Busy-waits while the phong clip plays, still polling now() so a stop is honoured.
		while ((now()-start_time)<2400) { }
		musa.loop();
		ankka_ankka.loop();

		start_time=System.currentTimeMillis();
		while ((now()-start_time)<200) { }

		start_time=System.currentTimeMillis();

		// Repeats the first loop's motion with the phong-coloured model, continuing from the
		// current t.
		while ((now()-start_time)<5250) {
                      t += 1;

	              phong_ankka.kx = (float)(-Math.PI/2+0.5*Math.sin(t/2.0));
		      phong_ankka.ky = (float)(Math.PI*t/10+Math.PI);
	              phong_ankka.z = (float)(5500+1500*Math.sin(Math.PI*t/10));
		      phong_ankka.x = (float)(-1500*Math.cos(Math.PI*t/10));
			backbuff.setColor(Color.black);
			backbuff.fillRect(0,0,320,200);
	                phong_ankka.rotate();
			phong_ankka.rotateNormals();
			phong_ankka.render(backbuff);
			frametime++;
			screen.drawImage(backimage,0,0,null);
			tk.sync();
		}

		ankka_ankka.stop();
	}

	void alku(Graphics screen, Graphics backbuff, Image backimage)

	{	
		Toolkit tk;

		tk = this.getToolkit();

		screen.drawImage(five_coders, 0,0,null);
		tk.sync();
		// Re-sets the interrupt flag that sleep clears, so the next now() call in a later scene
		// still sees the stop request.
		try { Thread.sleep(4000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }

		screen.drawImage(ravedemo, 0,0,null);
		tk.sync();
		try { Thread.sleep(4000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }

	}
	void tunnel(Graphics screen, Graphics backbuff, Image backimage) {
		Toolkit tk;

		int frametime=0;
		float t=0,t2=0,ang=0;

		tk = this.getToolkit();

		screen.setColor(Color.white);

		long start_time=System.currentTimeMillis();

		sireeni.loop();
		while ((now()-start_time)<5250) {
                      t += 1;
		      t2 += 20;
		      // t2 takes the values 0,20,...,200; the wrap at 220 matches the spacing between
		      // copies, so the moving segments line up from one cycle to the next.
		      if (t2 >= 220) t2 = 0;
		      ang += Math.PI/20;
			backbuff.setColor(Color.black);
			backbuff.fillRect(0,0,320,200);

	              // Each frame draws the one tunnel mesh four times, at z = 960-t2, 740-t2, 520-t2
	              // and 300-t2, changing only z between renders; rotateNormals is called only for
	              // the first and last copy.
	              tunneli.z = 960-t2;
			tunneli.kz = ang;
			tunneli.rotate();
			tunneli.rotateNormals();
			tunneli.render(backbuff);

	              tunneli.z -= 220;
			tunneli.rotate();
			tunneli.render(backbuff);

	              tunneli.z -= 220;
			tunneli.rotate();
			tunneli.render(backbuff);

	              tunneli.z -= 220;
			tunneli.rotate();
			tunneli.rotateNormals();
			tunneli.render(backbuff);

			frametime++;
			screen.drawImage(backimage,0,0,null);
			tk.sync();
		}
			sireeni.stop();

			musa.stop();
			nosiren.play();
			start_time=System.currentTimeMillis();
			while ((now()-start_time)<2000) { }
			musa.loop();

			start_time=System.currentTimeMillis();
			while ((now()-start_time)<200) { }

			start_time=System.currentTimeMillis();

			while ((now()-start_time)<5250) {
				t2 += 20;
				if (t2 >= 220) t2 = 0;
			        // The second phase turns the tunnel the opposite way.
			        ang -= Math.PI/20;
				backbuff.setColor(Color.black);
				backbuff.fillRect(0,0,320,200);

		              tunneli.z = 960-t2;
				tunneli.kz = ang;
				tunneli.rotate();
				tunneli.rotateNormals();
				tunneli.render(backbuff);

		              tunneli.z -= 220;
				tunneli.rotate();
				tunneli.render(backbuff);

		              tunneli.z -= 220;
				tunneli.rotate();
				tunneli.render(backbuff);

		              tunneli.z -= 220;
				tunneli.rotate();
				tunneli.rotateNormals();
				tunneli.render(backbuff);

				frametime++;
				screen.drawImage(backimage,0,0,null);
				tk.sync();
			}
	}
	void ankka2(Graphics screen, Graphics backbuff, Image backimage)
	{
		float t=0;


		Toolkit tk;
		int frametime=0;


		tk = this.getToolkit();

		screen.setColor(Color.white);

		/* Timer start */
		long start_time=System.currentTimeMillis();

		while ((now()-start_time)<10500) {
                      t ++;
	              // The duck approaches at 100 units per frame and is clamped at 800, reached at
	              // t=22.
	              ankka2.z = 3000-t*100;
			ankka2.y = 150;
			if (ankka2.z < 800) ankka2.z = 800;
		      ankka2.kx = (float)(-Math.PI/2+0.4*Math.sin(t/4.0));
		      ankka2.ky = (float)(0.6*Math.sin(t/3.0));
			backbuff.setColor(Color.black);
			backbuff.fillRect(0,0,320,200);
	                ankka2.rotate();
			ankka2.rotateNormals();
			ankka2.render(backbuff);
			frametime++;
			screen.drawImage(backimage,0,0,null);
			tk.sync();
		}
		musa.stop();

		// Drawn straight onto the screen after the loop, so this text stays up as the last image.
		screen.setColor(Color.black);
		screen.fillRect(0,0,320,200);
		screen.setColor(Color.white);
		screen.drawString("Pixel Crew",120,80);
		screen.drawString("AANESTA MEITA!!!",100,100);
		screen.drawString("G13",260,180);

	}
	void blob(Graphics screen, Graphics backbuff, Image backimage)
	{
		float t=0;

		Toolkit tk;
		int frametime=0;

		tk = this.getToolkit();

		screen.setColor(Color.white);

		/* Timer start */
		long start_time=System.currentTimeMillis();

		while ((now()-start_time)<10500) {
                      t ++;
	              // Clamped at 300 from t=77 onwards, when 2600-2310 would give 290.
	              blob.z = 2600-t*30;
			if (blob.z < 300) blob.z = 300;
		      // kx and ky are added to rather than set, so the spin carries on from whatever the
		      // fields already hold.
		      blob.kx += 0.2;
		      blob.ky += 0.16;
			backbuff.setColor(Color.black);
			backbuff.fillRect(0,0,320,200);
	                blob.rotate();
			blob.rotateNormals();
			blob.render(backbuff);

			// The clip is started once, on the 40th frame of the scene.
			if (t==40) { 
				fase.play();
			}
			/* Logo slides in from the left */
			backbuff.drawImage(jmagic,(int)Math.min(t*2,130)-130,0,null);
			frametime++;
			if (frametime>50) {
				frametime=0;
			}
			screen.drawImage(backimage,0,0,null);
			tk.sync();
		}
	}
	/**
	 * Plays the scenes in order intro, duck, tunnel, blob, approaching duck, all drawing through
	 * the same back buffer.
	 */
	public void run() {
		/* Wait until init has loaded the models */
		while(ankka==null) { try{ Thread.sleep(10); } catch(InterruptedException e) {}}

		/* Pointer to graphics object */
		Graphics screen = this.getGraphics();

        /* Backbuffer */
		Image backimage = createImage(320,200);
		// The back buffer is an offscreen image matching the 320x200 area every scene clears and
		// draws into.
		Graphics backbuff = backimage.getGraphics();

		alku(screen, backbuff, backimage);
		ankka(screen, backbuff, backimage);
		tunnel(screen, backbuff, backimage);
		blob(screen, backbuff, backimage);
		ankka2(screen, backbuff, backimage);
	// Stops the music after the last scene, since ankka2 only stops it at the end of its own timed
	// loop.
	musa.stop();
	}
}
