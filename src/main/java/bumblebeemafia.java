/*
 * A Processing sketch in which a cannon at the left fires a shot every fourth frame along its
 * current angle, while bees fly in from the right. Each frame, draw() fires and spawns, turns the
 * cannon while a key or mouse button is held, and then moves each bee. It tests every loose shot
 * against that bee and hands each hit to the bee, then moves the remaining loose shots. Stuck
 * shots leave the shots set and are moved and drawn only by their bee. Sprites collide by bounding
 * boxes, or per pixel when images are loaded.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PImage;

public class bumblebeemafia extends PApplet
{

bee b;

float cannonx=20;
float cannony=160;
float cannonrot=0;
boolean cannonup;

/**
 * Starts at 6 so that the first frame already reaches the threshold and fires at once.
 */
int shotcounter=6;

HashSet shots=new HashSet();
HashSet bees = new HashSet();

shot lastShot;

public void setup()
{
	size(480,320);
	frameRate(30);
	noStroke();
}

public void draw()
{
	background(200,200,255);
	
	// From 6 the counter reaches 7, which is at least 4, so it resets to 0 and fires; after that a
	// shot leaves every fourth frame, about 7.5 a second at 30 fps.
	shotcounter++;
	if (shotcounter>=4)
	{
		shotcounter=0;
		shots.add(new shot(cannonx,cannony,cannonrot));
	}

	// About a 5% chance per frame, roughly 1.5 bees a second, each spawned just past the right
	// edge.
	if (random(0,100)<5)
	{
		bees.add(new bee(width+2,random(20,height-40),random(10,40)));
	}

	// While input is held, the cannon turns upward by 0.075 rad a frame with no limit; once
	// released, it turns back down until it reaches about PI/4, which points below horizontal
	// because y grows downward.
	if (cannonup)
		cannonrot-=.075f;
	else
	{
		if (cannonrot<PI/4)
		cannonrot+=.075f;
	}

	for(Iterator beeIterator=bees.iterator(); beeIterator.hasNext();)
        {
		bee beeItem=(bee)beeIterator.next();
		beeItem.move();
		beeItem.draw();
		Iterator shotIterator=shots.iterator();
		while (shotIterator.hasNext())
		{
			shot shotItem=(shot)shotIterator.next();
			// A hit shot leaves the shared set, so it is not tested or moved below again; from
			// then on the bee's myshots holds it.
			if (shotItem.overlap(beeItem))
			{
				shotIterator.remove();
				beeItem.addshot(shotItem);
				shotItem.addbee(beeItem);
			}
		}
		// Bees sink as they collect shots and are dropped once fully below the screen,
		// or once past the left edge, stuck shots included.
		if (beeItem.y>height+beeItem.h || beeItem.x<-2*beeItem.w)
			beeIterator.remove();
	}


	for(Iterator shotIterator=shots.iterator(); shotIterator.hasNext();)
	{
		shot shotItem=(shot)shotIterator.next();
		shotItem.move();
		shotItem.draw();
		// Loose shots are dropped once their top passes the bottom edge.
		if (shotItem.y>height)
			shotIterator.remove();
	}

	//draw cannon
	pushMatrix();
	translate(cannonx,cannony);
	rotate(cannonrot);
	fill(128);
	rect(-10,-10,20,20);
	popMatrix();
}

public void keyPressed()
{
	cannonup=true;
}

public void keyReleased()
{
	cannonup=false;
}

public void mousePressed()
{
	cannonup=true;
}

public void mouseReleased()
{
	cannonup=false;
}


class intRange
{
	int min;
	int max;
	
	intRange(int omin,int omax)
	{
		min=(omin<omax)?omin:omax;
		max=(omin>omax)?omin:omax;
	}
}

class intWithRef implements Comparable
{
	int val;
	Object src;
	intWithRef(int oval,Object osrc)
	{
		val=oval;
		src=osrc;
	}

        public int compareTo(Object o)
        {
                return val-((intWithRef)o).val;
        }

}

class sprat
{
	float x,y,w,h;
	int framecount;
	int currentframe;
	PImage[] img;

	sprat(float ox,float oy)
	{
		x=ox;
		y=oy;
	}

	sprat()
	{

	}

	sprat(float ox,float oy,String onlyfile)
	{
		String[] temp=new String[1];
		temp[0]=onlyfile;
		init(ox,oy,temp);
	}

	sprat(float ox,float oy,String[] filenames)
	{
		init(ox,oy,filenames);
	}

	public void init(float ox,float oy,String[] filenames)
	{
		x=ox;
		y=oy;
		img=new PImage[filenames.length];
		for (int counter=0;counter<filenames.length;counter++)
		{
			img[counter]=loadImage(filenames[counter]);
		}
		changeframe(0);
	}
	
	public void changeframe(int oframenum)
	{
		currentframe=oframenum;
		w=img[currentframe].width;
		h=img[currentframe].height;
	}
	
	public void draw()
	{
		image(img[currentframe],x,y);
	}
	
	public int pixelAtPhysicalLocation(int px,int py)
	{
		int dx=px-(int)x;
		int dy=py-(int)y;
		// Maps screen coordinates to a row-major index into the current frame, with rows w pixels
		// wide; (px,py) must lie inside this sprite's box.
		return img[currentframe].pixels[dx+dy*round(w)];
	}
	
	public boolean overlap(sprat other)
	{
		intRange vert,horiz;
		vert=spratOverlapVert(other);
		horiz=spratOverlapHoriz(other);
		
		if ((vert==null) || (horiz==null))
			return false;
		
		if (img!=null)
		{
			for (int x=horiz.min;x<horiz.max;x++)
			{
				for (int y=vert.min;y<vert.max;y++)
				{
					// A point collides only where both pixels have alpha above 128.
					if ((alpha(pixelAtPhysicalLocation(x,y))>128) && (alpha(other.pixelAtPhysicalLocation(x,y))>128))
						return true;
				}
			}
			return false;
		}
		else
		{
			//use collision boxes
			if ((vert==null)||(horiz==null))
				return false;
			else
				return true;
		}
	}
	
	public intRange spratOverlapHoriz(sprat other)
	{
	        sprat me=this;
	
	        intWithRef[] temp=new intWithRef[4];
	        temp[0]=new intWithRef((int)me.x,me);
	        temp[1]=new intWithRef((int)(me.x+me.w),me);
	        temp[2]=new intWithRef((int)other.x,other);
	        temp[3]=new intWithRef((int)(other.x+other.w),other);
	        // If the two lowest edges belong to one sprite, it ends before the other starts, so
	        // there is no overlap. Otherwise the overlap runs from the second value to the third:
	        // me 0..10 and other 5..20 sort to 0,5,10,20, giving 5..10.
	        Arrays.sort(temp);
	
	        if (temp[0].src==temp[1].src)
	                return null;
	        else
	                return new intRange(temp[1].val,temp[2].val);
	}
	
	public intRange spratOverlapVert(sprat other)
	{
	        sprat me=this;
	
	        intWithRef[] temp=new intWithRef[4];
	        temp[0]=new intWithRef((int)me.y,me);
	        temp[1]=new intWithRef((int)(me.y+me.h),me);
	        temp[2]=new intWithRef((int)other.y,other);
	        temp[3]=new intWithRef((int)(other.y+other.h),other);
	        Arrays.sort(temp);
	
	        if (temp[0].src==temp[1].src)
	                return null;
	        else
	                return new intRange(temp[1].val,temp[2].val);
	}
	
}

class bug extends sprat
{

	
	
	bug(float x,float y,float type,float size)
	{
		super(x,y);
		// The size argument is unused; type sets both sides, so a bug is square.
		w=type;
		h=w;
	}
}

class shot extends sprat
{
	
	float xs,ys;	
	shot(float ox,float oy,float rot)
	{
		super(ox,oy);
		w=10;
		h=10;
		// Speed is 8 px a frame along rot; rot 0 gives xs 8 and ys 0.
		xs=8*cos(rot);
		ys=8*sin(rot);
	}
	
	public void move()
	{
		if (mybee==null)
		{
			x+=xs;
			y+=ys;
			// Adds 0.1 px a frame of downward speed as gravity.
			ys+=.1f;
		}
		else
		{
			x=mybee.x+xoff;
			y=mybee.y+yoff;
		}
	}
	
	public void draw()
	{	
		fill(0,0,128,64);
		rect(x,y,w,h);
	}
	
	bee mybee=null;
	float xoff,yoff;
	public void addbee(bee newmybee)
	{
		mybee=newmybee;
		// The offset is captured at the hit, so the shot stays on the same spot of the bee.
		xoff=x-mybee.x;
		yoff=y-mybee.y;
	}
}

class bee extends bug
{
	float winger=0,placer=0;
	HashSet myshots=new HashSet();
	
	float xs,ypull;

	bee(float x,float y,float size)
	{
		super(x,y,size,size);
		// Sizes 10 to 40 give xs -4 to -1, so smaller bees fly left faster.
		xs=(-50+size)/10f;
	}
	
	public void move()
	{
		winger+=.8f;
		placer+=.1f;
		x+=xs;
		y+=sin(placer)*2.5f;
		// Each stuck shot adds 2 px a frame of sinking; three shots add 6, on top of the ±2.5 sine
		// bob.
		y+=2*myshots.size();
	}
	
	public void addshot(shot s)
	{
		myshots.add(s);
	}
	
	public void draw()
	{
		noStroke();
		// Drawn in tenths of the width, with stripes at units 2–4 and 6–8 and a five-unit wing
		// bobbing with winger.
		float unit=w/10;
		fill(0);
		rect(x,y+h*9f/20f,w*1.25f,h/10);
		fill(255,255,0);
		rect(x,y,w,h);
		fill(0);
		rect(x+2*unit,y,unit*2,h);
		rect(x+6*unit,y,unit*2,h);
		
		fill(0,0,128,80);
		rect(x+4*unit,y-2*unit+sin(winger)*2*unit,unit*5,unit*5);
		
		// Stuck shots follow the bee here, after move() has already placed it this frame.
		Iterator iter=myshots.iterator();
		while (iter.hasNext())
		{
			shot s=(shot)iter.next();
			s.move();
			s.draw();	
		}
	}
	
	
}
static public void main(String args[])
{
        PApplet.main(new String[] { "bumblebeemafia" });
}

}
