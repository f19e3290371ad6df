/*
 * Tests the bumblebeemafia sketch in two ways: through a real window, and by calling draw directly
 * on an offscreen 480x320 Java2D renderer with a fixed random seed. They check cannon fire timing,
 * shot gravity and removal, bee spawning, cannon rotation under key or mouse input, shots sticking
 * to bees, and pixel-level sprite overlap. Every test that calls draw directly first builds its
 * sketch through the sketch helper, which wires the renderer and runs setup.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

// Drives the sketch frame by frame on a 480x320 Java2D renderer; needs a display (xvfb-run -a).
public class bumblebeemafiaTest
{
	/**
	 * Sizes and the renderer are assigned before setup, so setup already sees a 480x320 canvas;
	 * reseeding after setup makes the random values used by later draw calls depend only on the
	 * seed.
	 */
	static bumblebeemafia sketch(long seed)
	{
		bumblebeemafia s=new bumblebeemafia();
		PGraphicsJava2D g=new PGraphicsJava2D();
		g.setParent(s);
		g.setPrimary(true);
		g.setSize(480,320);
		s.g=g;
		s.width=480;
		s.height=320;
		// beginDraw gives the drawing calls made in setup and draw an open renderer to target.
		g.beginDraw();
		s.setup();
		s.randomSeed(seed);
		return s;
	}

	@Test
	public void startsAt480x320AndDrawsFrames() throws Exception
	{
		bumblebeemafia s=new bumblebeemafia();
		PApplet.runSketch(new String[] { "bumblebeemafia" },s);
		// Polls up to 100 times at 100 ms, about ten seconds, for the fifth frame.
		for (int wait=0;wait<100 && s.frameCount<5;wait++)
			Thread.sleep(100);
		// The window is closed before any assertion, so a failing check still releases it.
		s.dispose();
		s.frame.dispose();
		assertEquals(480,s.width);
		assertEquals(320,s.height);
		assertTrue(s.frameCount>=5);
	}

	@Test
	public void cannonFiresFirstFrameThenEveryFourth()
	{
		bumblebeemafia s=sketch(1);
		s.draw();
		assertEquals(1,s.shots.size());
		bumblebeemafia.shot first=(bumblebeemafia.shot)s.shots.iterator().next();
		assertEquals(28,first.x,1e-4);
		assertEquals(160,first.y,1e-4);
		for (int frame=2;frame<=4;frame++)
			s.draw();
		assertEquals(1,s.shots.size());
		float rot=s.cannonrot;
		s.draw();
		assertEquals(2,s.shots.size());
		HashSet fifth=new HashSet(s.shots);
		fifth.remove(first);
		bumblebeemafia.shot next=(bumblebeemafia.shot)fifth.iterator().next();
		// The fifth frame's shot gets 8 units of speed along cannonrot, with y already carrying
		// one .1 gravity step.
		assertEquals(8*Math.cos(rot),next.xs,1e-4);
		assertEquals(8*Math.sin(rot)+.1,next.ys,1e-4);

		// Falls under gravity and leaves the set once below the screen.
		float lastys=first.ys;
		while (first.y<=s.height)
		{
			assertTrue(s.shots.contains(first));
			// Clearing bees each frame keeps the shot from being caught by one, so it can only
			// leave by falling off the bottom.
			s.bees.clear();
			s.draw();
			assertEquals(lastys+.1f,first.ys,1e-4);
			lastys=first.ys;
		}
		assertFalse(s.shots.contains(first));
	}

	@Test
	public void beesComeInFromTheRightSmallerFaster()
	{
		bumblebeemafia s=sketch(2);
		HashSet seen=new HashSet();
		for (int frame=0;frame<300;frame++)
		{
			s.draw();
			for (Object o:s.bees)
			{
				bumblebeemafia.bee b=(bumblebeemafia.bee)o;
				// Gone once past the left edge, stuck shots included.
				assertTrue(b.x>=-2*b.w);
				if (!seen.add(b))
					continue;
				// A bee is first seen one frame after spawning at width+2, hence one xs step
				// added.
				assertEquals(s.width+2+b.xs,b.x,1e-4);
				assertTrue(b.w>=10 && b.w<=40 && b.h==b.w);
				// Undoing one bob step of sin(.1)*2.5 recovers the spawn y, which must lie in
				// 20..height-40.
				float spawny=b.y-PApplet.sin(.1f)*2.5f;
				assertTrue(spawny>=20-1e-3 && spawny<=s.height-40+1e-3);
				// xs=(-50+w)/10, so w=10 gives -4 and w=40 gives -1: smaller bees move faster.
				assertEquals((-50+b.w)/10f,b.xs,1e-4);
			}
		}
		assertTrue(seen.size()>5);
	}

	@Test
	public void heldKeyOrButtonRaisesCannonReleasedItFallsBack()
	{
		bumblebeemafia s=sketch(3);
		s.keyPressed();
		for (int frame=1;frame<=60;frame++)
		{
			s.draw();
			// Each held frame lowers cannonrot by .075, so after 60 frames it is -4.5.
			assertEquals(-.075f*frame,s.cannonrot,1e-3);
		}
		s.keyReleased();
		for (int frame=0;frame<200;frame++)
			s.draw();
		// Once released it climbs back by .075 steps and stops within one step past PI/4.
		assertTrue(s.cannonrot>=PApplet.PI/4 && s.cannonrot<PApplet.PI/4+.075f);
		s.draw();
		float settled=s.cannonrot;
		s.draw();
		assertEquals(settled,s.cannonrot,0);

		s.mousePressed();
		s.draw();
		assertEquals(settled-.075f,s.cannonrot,1e-4);
		s.mouseReleased();
		s.draw();
		assertEquals(settled,s.cannonrot,1e-4);
	}

	@Test
	public void hitShotsStickAndSinkTheBeeUntilItDrops()
	{
		bumblebeemafia s=sketch(4);
		bumblebeemafia.bee b=s.new bee(460,40,20);
		bumblebeemafia.shot hit=s.new shot(465,45,0);
		s.bees.add(b);
		s.shots.add(hit);
		s.draw();
		assertFalse(s.shots.contains(hit));
		assertTrue(b.myshots.contains(hit));
		float xoff=hit.x-b.x,yoff=hit.y-b.y;
		// The offset is measured after the bee's first xs move, and it then stays fixed because
		// the stuck shot follows the bee.
		assertEquals(465-(460+b.xs),xoff,1e-4);
		assertEquals(45-b.y,yoff,1e-4);
		while (s.bees.contains(b))
		{
			// Each frame the bee bobs by sin(placer+.1)*2.5 and sinks a further 2 per stuck shot.
			float expected=b.y+PApplet.sin(b.placer+.1f)*2.5f+2*b.myshots.size();
			s.draw();
			assertEquals(expected,b.y,1e-3);
			assertEquals(b.x+xoff,hit.x,1e-3);
			assertEquals(b.y+yoff,hit.y,1e-3);
			assertTrue(s.bees.contains(b)==(b.y<=s.height+b.h));
		}
		assertTrue(b.y>s.height+b.h);
	}

	static String png(File dir,String name,boolean leftOpaque) throws Exception
	{
		// A 10x4 image that is opaque black on one half and fully transparent on the other.
		BufferedImage img=new BufferedImage(10,4,BufferedImage.TYPE_INT_ARGB);
		for (int x=0;x<10;x++)
			for (int y=0;y<4;y++)
				img.setRGB(x,y,((x<5)==leftOpaque)?0xff000000:0x00ffffff);
		File file=new File(dir,name);
		ImageIO.write(img,"png",file);
		return file.getAbsolutePath();
	}

	@Test
	public void spritesOverlapOnOpaquePixelsOnly() throws Exception
	{
		bumblebeemafia s=sketch(5);
		File dir=new File("target");
		bumblebeemafia.sprat left=s.new sprat(0,0,png(dir,"left.png",true));
		bumblebeemafia.sprat right=s.new sprat(0,0,new String[] { png(dir,"right.png",false) });
		// Boxes meet, only transparent halves overlap.
		right.x=3;
		right.y=1;
		assertFalse(left.overlap(right));
		assertFalse(right.overlap(left));
		// Opaque pixels meet in rows 2 and 3.
		right.x=-3;
		right.y=2;
		assertTrue(left.overlap(right));
		assertTrue(right.overlap(left));
		// At fractional positions pixels are read at the same edges the ranges use.
		right.x=-3.4f;
		right.y=.6f;
		assertTrue(left.overlap(right));
		assertTrue(right.overlap(left));
		// Boxes apart, or only touching.
		right.x=20;
		assertFalse(left.overlap(right));
		right.x=-3;
		right.y=-4;
		assertFalse(left.overlap(right));

		// Without images the boxes decide.
		bumblebeemafia.shot a=s.new shot(0,0,0),b=s.new shot(9,9,0);
		assertTrue(a.overlap(b));
		b.y=20;
		assertFalse(a.overlap(b));
	}
}
