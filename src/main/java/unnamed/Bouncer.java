/*
 * Models one bubble in a bubble-shooting grid: launchAt traces its straight path with side-wall
 * reflections to pick the cell where it will stop, then sets a velocity toward that cell. advance
 * is then called each frame, moving it by velocity times frame time until it snaps onto the target
 * and returns true. connectNearby and connectWithinReach fill the connections vector with
 * neighbouring bouncers. attach adds a semi-transparent upgrade sprite that draw centres over the
 * bubble and advance moves along with it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.hyperkani.bubbles.Assets;
import com.hyperkani.bubbles.GameCanvas;
import com.hyperkani.bubbles.MathUtils;
import com.hyperkani.bubbles.Sprite;
import com.hyperkani.bubbles.Texture;
import com.hyperkani.bubbles.Vector2;

public final class Bouncer extends Entity
{
	/**
	 * Scales with screen height, so a height of 800 gives 1250 and a height of 400 gives 625.
	 */
	public static final float maxSpeed = 1250f * (GameCanvas.getInstance().getHeight() / 800f);

	private float velocityX;
	private float velocityY;
	/**
	 * Target coordinates are the centre of the landing cell, not its top-left corner.
	 */
	private float targetX;
	private float targetY;

	private String kind;
	private int index;

	private boolean attached; //true if an upgrade has been attached
	/**
	 * Starts at -1 and is otherwise only read or written from outside this class.
	 */
	public int popStep;
	public int attachmentType; // {pan, grenade, chainsaw}
	private Sprite attachment; //the upgrade

	private Vector connections; //vector with all the bouncers this bouncer has connections with
	private boolean frozen;

	public Bouncer(float x0, float y0, Texture img, float width, String kind0, int index0)
	{
		super(x0,y0,img,width);

		// Dividing by bubbleSize makes the drawn image a fixed fraction of the screen, whatever
		// the texture's pixel size.
		float scaleX = GameCanvas.getScreenWidth()*GameLevel.bubbleScale/GameLevel.bubbleSize;
		float scaleY = GameCanvas.getScreenHeight()*GameLevel.heightScale/GameLevel.bubbleSize;
		getSprite().setScale(scaleX,scaleY);

		kind = kind0;
		index = index0;
		velocityX = 0;
		velocityY = 0;
		targetX = 0;
		targetY = 0;
		// The capacity of 6 matches the six neighbour positions probed in connectNearby.
		connections = new Vector(6);
		frozen = false;

		popStep = -1;
		attached = false;

		this.refresh();
	}

	/**
	 * Returns true once a landing cell is found and the velocity is set, or false when the aim is
	 * level with the bubble's centre. A cell that is taken or too close to a wall moves the aim
	 * point x by 1% of the screen width and the whole trace restarts.
	 */
	public boolean launchAt(int x, int y, Vector bouncers, float topLimit)
	{
		float bubbleScale = GameLevel.bubbleScale;
		float heightScale = GameLevel.heightScale;

		//the aim is recomputed from scratch whenever x gets nudged
		retry:
		while(true)
		{
			int centerX = (int)Math.floor(super.getX() + GameCanvas.getInstance().getWidth()*bubbleScale/2); //centerX and centerY tell
			int centerY = (int)Math.floor(super.getY() + GameCanvas.getInstance().getHeight()*heightScale/2); // where the center of the bubble is

			float dx = x - centerX;
			float dy = y - centerY;
			// An aim level with the centre, or on it, points nowhere upward, so nothing is launched.
			if(dy == 0)
				return false;
			// Only the magnitude of the angle is used; left or right comes from comparing x with
			// centerX, and the vertical direction is always positive.
			float divisor = (float) Math.sqrt(MathUtils.pow(dx,2) + MathUtils.pow(dy,2));
			float ratio = Math.abs(dx / divisor);
			float angle = (float) MathUtils.acos(ratio);

			if(x > centerX)	velocityX = (float) Math.cos(angle);
			else velocityX = (-1)*(float)Math.cos(angle);

			// The angle lies in [0, π/2], so velocityY is never negative, and the path always runs
			// toward larger Y even when the aim is below the centre.
			velocityY = (float) Math.sin(angle);
			float startDirection = velocityX;

			float lastCenterX = centerX; //lastCenter is the center from the last cycle of movement
			float lastCenterY = centerY; //set them to the same to start
			float pathCenterX = lastCenterX; //shouldn't be any reference to strange start positions until
			float pathCenterY = lastCenterY; //the first assignment anyway.

			int bounces = 0;
			boolean launched = false;

			while(true)
			{
				// The previous point is kept so that the step from it to the new point forms a
				// segment for the collision tests below.
				lastCenterX = pathCenterX;
				lastCenterY = pathCenterY;

				//check for hitting side wall but don't go over it.
				if(pathCenterX + velocityX <= 0 + ((GameCanvas.getInstance().getWidth()*bubbleScale/2)))
				{
					// On a wall hit the centre moves exactly onto the wall line. Y advances by the
					// same fraction of velocityY that the shortened x step is of velocityX, then
					// the x direction flips.
					float toMove = pathCenterX - ((GameCanvas.getInstance().getWidth()*bubbleScale/2));
					pathCenterX -= toMove;
					pathCenterY = pathCenterY + Math.abs(toMove/velocityX)*velocityY;
					bounces++;
					velocityX *= -1;
				}

				else if(pathCenterX + velocityX >= GameCanvas.getInstance().getWidth()-((GameCanvas.getInstance().getWidth()*bubbleScale/2)))
				{
					float toMove = (GameCanvas.getInstance().getWidth()-((GameCanvas.getInstance().getWidth()*bubbleScale/2))) - pathCenterX;
					pathCenterX += toMove;

					pathCenterY = pathCenterY + Math.abs(toMove/velocityX)*velocityY;
					bounces++;
					velocityX *= -1;
				}
				else
				{
					pathCenterY += velocityY;
					pathCenterX += velocityX;
				}

				// Reaching the top limit ends the trace: Y is pinned to that row and X is snapped
				// to a column.
				if(pathCenterY >= topLimit-GameCanvas.getInstance().getHeight()*0.1f+((heightScale*GameCanvas.getInstance().getHeight())/2))
				{
					targetY = topLimit-GameCanvas.getInstance().getHeight()*0.1f+((heightScale*GameCanvas.getInstance().getHeight())/2);

					// Snaps to one of nine column bands. A path centre at half the width gives
					// floor(4.5) = 4, the fifth column.
					targetX = (float)(
							((GameCanvas.getInstance().getWidth()*0.0333f)+(Math.floor((9*pathCenterX/GameCanvas.getInstance().getWidth()))
								* bubbleScale*GameCanvas.getInstance().getWidth()))
								) + (GameCanvas.getInstance().getWidth()*bubbleScale/2);

					dx = targetX - centerX;
					dy = targetY - centerY;
					launched = true;
				}

				// Checks every bouncer except the last in the vector, and only resting ones (zero
				// velocity) whose box holds the current path point.
				for(int i = 0; i < bouncers.size()-1; i++)
				{
					Bouncer other = ((Bouncer)bouncers.elementAt(i));

					if(other.velocityX == 0 && other.velocityY == 0 &&
							pathCenterX <= other.getX() + (GameCanvas.getInstance().getWidth()*bubbleScale) &&
							pathCenterX >= other.getX() &&
							pathCenterY >= other.getY() &&
							pathCenterY <= other.getY()+GameCanvas.getInstance().getHeight()*0.08f)
					{
						// The side of the resting bubble that the last step crossed picks the
						// neighbouring cell: right, left, bottom-left, or bottom-right by default.
						if(segmentsIntersect(other.getX()+(GameCanvas.getInstance().getWidth()*bubbleScale),other.getY(),
								other.getX()+GameCanvas.getInstance().getWidth()*bubbleScale,other.getY()+GameCanvas.getInstance().getHeight()*heightScale,
								pathCenterX, pathCenterY, lastCenterX, lastCenterY))
						{
							//right
							targetX = other.getX()+(GameCanvas.getInstance().getWidth()*bubbleScale/2)*3;
							targetY = other.getY()+(GameCanvas.getInstance().getHeight()*heightScale/2);
						}
						else if(segmentsIntersect(other.getX(),other.getY(),
								other.getX(),other.getY()+GameCanvas.getInstance().getHeight()*heightScale,
								pathCenterX, pathCenterY, lastCenterX, lastCenterY))
						{
							//left
							targetX = other.getX()-(GameCanvas.getInstance().getWidth()*bubbleScale/2);
							targetY = other.getY()+(GameCanvas.getInstance().getHeight()*heightScale/2);
						}
						else if(segmentsIntersect(other.getX(),other.getY(),
								other.getX()+(GameCanvas.getInstance().getWidth()*bubbleScale/2),other.getY(),
								pathCenterX, pathCenterY, lastCenterX, lastCenterY))
						{
							//bottom left
							targetX = other.getX();
							targetY = other.getY()-GameCanvas.getInstance().getHeight()*heightScale/2;
						}
						else
						{
							//bottom right
							targetX = other.getX()+GameCanvas.getInstance().getWidth()*bubbleScale;
							targetY = other.getY()-GameCanvas.getInstance().getHeight()*heightScale/2;
						}

						targetX = (float)Math.floor(targetX);
						targetY = (float)Math.floor(targetY);

						launched = true;
						break;
					}
				}

				if(launched)
				{
					boolean alreadyTaken = false;
					// Every bouncer is checked here, including the last one, unlike the collision
					// scan.
					for(int i = 0; i < bouncers.size(); i++)
					{
						Bouncer b =  ((Bouncer)bouncers.elementAt(i));
						if(b.contains(targetX,targetY) == true)
						{
							alreadyTaken = true;
							break;
						}
					}
					if(alreadyTaken)
					{
						velocityX = 0;
						velocityY = 0;
						x = (int)(x-(GameCanvas.getInstance().getWidth()*0.01f));
						// The inner loop works on stale state, so the outer loop recomputes
						// everything from the shifted x.
						continue retry;
					}
					if(targetX < GameCanvas.getInstance().getWidth()*bubbleScale/2)
					{
						velocityX = 0;
						velocityY = 0;
						x = (int)(x+(GameCanvas.getInstance().getWidth()*0.01f));
						// Breaking the inner loop falls through to the outer while, so this also
						// restarts the trace with x nudged right.
						break;
					}
					if(targetX > GameCanvas.getInstance().getWidth()-GameCanvas.getInstance().getWidth()*bubbleScale/2)
					{
						velocityX = 0;
						velocityY = 0;
						x = (int)(x-(GameCanvas.getInstance().getWidth()*0.01f));
						break;

					}
					// The final direction depends on how many wall reflections the trace made.
					// With none it aims straight at the target; otherwise it aims at the wall
					// point that reflects onto the target.
					switch(bounces)
					{
						case 0:
							dx = targetX - centerX;
							dy = targetY - centerY;
							break;
						case 1:
							if(startDirection > 0)
							{
								// The mirror-image method puts the wall point where the vertical
								// gap between centre and target splits in proportion to their
								// horizontal distances from the wall, so the angles in and out are
								// equal.
								float point2x = (GameCanvas.getInstance().getWidth()- ((GameCanvas.getInstance().getWidth()*bubbleScale/2)));
								float point2y = (((point2x-targetX)*centerY)+((point2x-centerX)*targetY))/((point2x-targetX)+(point2x-centerX));
								dx = point2x - centerX;
								dy = point2y - centerY;
							}
							else
							{
								float point2x = ((GameCanvas.getInstance().getWidth()*bubbleScale/2));
								float point2y = ((targetY*(centerX-point2x))+((targetX-point2x)*centerY))/((targetX-point2x)+(centerX-point2x));
								dx = point2x - centerX;
								dy = point2y - centerY;
							}
							break;

						//TODO if this would hit a ball another bounce, handle it here
						//and just update case 2
						case 2:
							//this is the case if it hits one side then another, then comes back
							//To properly simulate it we can't use the same x value because there's
							//no telling how much it will come down in the first section

							if(startDirection > 0)
							{

								// side1 is the right wall line and side2 the left. The closed form
								// gives the Y on the first wall struck so that two reflections
								// reach the target.
								float side1 = ((GameCanvas.getInstance().getWidth()- ((GameCanvas.getInstance().getWidth()*bubbleScale/2))));
								float side2 = (((GameCanvas.getInstance().getWidth()*bubbleScale/2)));
								float pointYNumerator = (-targetX*centerY)+(side2*centerY)-(side1*targetY)+(centerX*targetY)+(centerX*2*centerY)-(centerY*2*side1);
								float pointYDenominator = (centerX*3-3*side1-targetX+side2);

								dx = side1 - centerX;
								dy = pointYNumerator/pointYDenominator- centerY;
							}
							else
							{
								float side1 = ((GameCanvas.getInstance().getWidth()- ((GameCanvas.getInstance().getWidth()*bubbleScale/2))));
								float side2 = (((GameCanvas.getInstance().getWidth()*bubbleScale/2)));
								float pointYNumerator = (-side1*centerY+(targetX*centerY)-(centerX*targetY)+(side2*targetY)+(centerX*centerY)-(side2*centerX)-(centerX*3*centerY)+(3*side2*centerY));
								float pointYDenominator = (-centerX*3+3*side2-side1+targetX);

								dx = side2 - centerX;
								dy = pointYNumerator/pointYDenominator- centerY;

							}
							break;
					}

					// With height 800 the speed is about 832.5, and a CHAINSAW kind gets 60% of
					// that, about 499.5.
					float speed = maxSpeed*0.666f;
					if(kind.equals("CHAINSAW")) speed *= 0.6F;
					divisor = (float) Math.sqrt(MathUtils.pow(dx,2) + MathUtils.pow(dy,2));
					ratio = Math.abs(dx / divisor);
					angle = (float) MathUtils.acos(ratio); //angle is now angle between -x axis and y = 0

					if(x > centerX) velocityX = (float) Math.abs(Math.cos(angle)*speed);
					else velocityX = (-1)*(float)Math.abs(Math.cos(angle)*speed);

					velocityY = (float) ((Math.sin(angle)*speed));

					// With no reflection and a target in the right half, x travel is forced
					// rightward.
					if(bounces == 0 && targetX >= GameCanvas.getInstance().getWidth()/2) //because bounce one change direction
					{
						if(velocityX < 0) velocityX = -velocityX;
					}

					return true;
				}
			} //while
		}
	}

	/**
	 * Returns true only on the frame the bubble stops: when it snaps to its target, or when a
	 * CHAINSAW passes its lower limit.
	 */
	public boolean advance(GameLevel gamePointer)
	{
		float bubbleScale = GameLevel.bubbleScale;
		float heightScale = GameLevel.heightScale;

		boolean reachedTarget = false;
		// A negative vertical velocity, set from outside via setVelocityY, takes a separate path
		// with no target. Here x decays by 2.5% a frame, y grows by 8% in magnitude up to
		// maxSpeed, and the bubble bounces off either wall.
		if(velocityY < 0)
		{
			super.moveY((velocityY*GameCanvas.getInstance().getFrameTime()));
			super.moveX((velocityX*GameCanvas.getInstance().getFrameTime()));

			// The attachment is moved by the same step so that it stays with the bubble.
			if(attached) attachment.move((velocityX*GameCanvas.getInstance().getFrameTime()),(velocityY*GameCanvas.getInstance().getFrameTime()));
			velocityX *= 0.975f;
			velocityY *= 1.08f;

			if(super.getX() <= 0 || super.getX() >= GameCanvas.getInstance().getWidth()-GameCanvas.getInstance().getWidth()*bubbleScale)
				velocityX = -velocityX;

			if(velocityY < -maxSpeed)
				velocityY = -maxSpeed;
		}
		else if(!(velocityX == 0 && velocityY == 0))
		{
			//checks when the edge of the image reaches the wall, not the center.
			//so we add the image width
			if((super.getX() + GameCanvas.getInstance().getWidth() * bubbleScale) + velocityX*GameCanvas.getInstance().getFrameTime() >= GameCanvas.getInstance().getWidth() && velocityX > 0)
			{
				// This clamps the right edge of the image exactly to the wall, with y moved in
				// proportion. The normal step below still runs in the same frame, now with x
				// reversed.
				float toMove = GameCanvas.getInstance().getWidth() - (super.getX() + GameCanvas.getInstance().getWidth() * bubbleScale);
				super.moveX(toMove);
				super.moveY(Math.abs(toMove/velocityX)*velocityY);
				velocityX = -velocityX;
			}

			else if(super.getX()-Math.abs(velocityX*GameCanvas.getInstance().getFrameTime()) <= 0 && velocityX < 0)
			{
				float toMove = super.getX();
				super.moveX(-1*toMove);
				super.moveY(Math.abs(toMove/velocityX)*velocityY);
				velocityX = -velocityX;
			}

			// CHAINSAW ignores the computed target and keeps moving until its y exceeds the screen
			// height, or the bottomLimit of a BonusLevel.
			if(kind.equals("CHAINSAW"))
			{
				float limitY = GameCanvas.getInstance().getHeight();
				if(gamePointer instanceof BonusLevel)
				{
					limitY = ((BonusLevel)gamePointer).bottomLimit;
				}
				if(super.getY() > limitY)
				{
					velocityX = 0;
					velocityY = 0;
					reachedTarget = true;
				}
				else
				{
					super.moveX(velocityX*GameCanvas.getInstance().getFrameTime());
					super.moveY(velocityY*GameCanvas.getInstance().getFrameTime());
				}
			}
			else if(super.getY() + (GameCanvas.getInstance().getHeight()*heightScale)/2 + velocityY*GameCanvas.getInstance().getFrameTime() >= targetY)
			{
				// These offsets place the top-left corner so that the bubble's centre lands
				// exactly on targetX and targetY.
				super.moveX(targetX-super.getX()-((GameCanvas.getInstance().getWidth()*bubbleScale)/2));
				super.moveY(targetY-super.getY()-(GameCanvas.getInstance().getHeight()*heightScale)/2);

				velocityX = 0;
				velocityY = 0;
				reachedTarget = true;
			}
			else
			{
				super.moveX(velocityX*GameCanvas.getInstance().getFrameTime());
				super.moveY(velocityY*GameCanvas.getInstance().getFrameTime());
			}
		}

		// refresh runs every frame, even when nothing moved.
		super.refresh();
		return reachedTarget;
	}

	public void draw(Graphics g)
	{
		super.draw(g);
		if(attachment != null)
		{
			// The attachment is centred within the bubble image, using the image sizes rather than
			// the sprite scale.
			int drawX = (int)(x + (image.getWidth() - attachment.getWidth())/2);
			int drawY = (int)(y + (image.getHeight() - attachment.getHeight())/2);
			attachment.draw(g,drawX,drawY);
		}
	}

	public String getKind() {return kind;}

	/**
	 * Uses signed cross-product orientation tests. A product of zero or less means the endpoints
	 * lie on opposite sides of the other segment's line, or touch it.
	 */
	private static boolean segmentsIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4)
	{
		// Each segment's ends lie on both sides of the other segment's line, or on it.
		if(((x2-x1)*(y3-y1)-(y2-y1)*(x3-x1))*((x2-x1)*(y4-y1)-(y2-y1)*(x4-x1)) <= 0 &&
				((x4-x3)*(y1-y3)-(y4-y3)*(x1-x3))*((x4-x3)*(y2-y3)-(y4-y3)*(x2-x3)) <= 0)
			return true;
		else return false;
	}

	public int getIndex() {return index;}

	public void unfreeze() {frozen = false;}
	public void freeze() {frozen = true;}
	public boolean isFrozen() {return frozen;}
	public void setVelocityX(float velocityX) {this.velocityX = velocityX;}
	public void setVelocityY(float velocityY) {this.velocityY = velocityY;}
	public float getVelocityY() {return velocityY;}

	/**
	 * Probes six points one cell away (left, right, two above, two below) and adds each other
	 * bouncer whose area holds any of them. No check against existing entries is made here, so
	 * repeated calls can add a bouncer again.
	 */
	public void connectNearby(Vector bouncers)
	{
		float bubbleScale = GameLevel.bubbleScale;
		float heightScale = GameLevel.heightScale;
		for(int i = 0; i < bouncers.size(); i++)
		{
			Bouncer b = (Bouncer)bouncers.elementAt(i);
			if(b != this)
			{
				boolean isConnectedOnLeft = b.contains((this.getX()-GameCanvas.getInstance().getWidth()*bubbleScale/2),(this.getY()+GameCanvas.getInstance().getHeight()*heightScale/2)); //bubble to the left
				boolean isConnectedOnRight = b.contains((this.getX()+GameCanvas.getInstance().getWidth()*bubbleScale/2*3),(this.getY()+GameCanvas.getInstance().getHeight()*heightScale/2)); //bubble to the right
				boolean isConnectedOnTopLeft = b.contains((this.getX()),(this.getY()+GameCanvas.getInstance().getHeight()*heightScale/2*3));
				boolean isConnectedOnTopRight = b.contains((this.getX()+GameCanvas.getInstance().getWidth()*bubbleScale),(this.getY()+GameCanvas.getInstance().getHeight()*heightScale/2*3));

				boolean isConnectedOnBottomLeft = b.contains((this.getX()),(this.getY()-GameCanvas.getInstance().getHeight()*heightScale/2));
				boolean isConnectedOnBottomRight = b.contains((this.getX()+GameCanvas.getInstance().getWidth()*bubbleScale),(this.getY()-GameCanvas.getInstance().getHeight()*heightScale/2));

				if(isConnectedOnLeft ||
						isConnectedOnRight ||
						isConnectedOnTopLeft ||
						isConnectedOnTopRight ||
						isConnectedOnBottomLeft ||
						isConnectedOnBottomRight)
				{
					connections.addElement(b);
				}
			}
		}
	}

	//connects every bouncer whose center lies within 1.3 bubble widths of this one
	public void connectWithinReach(Vector bouncers)
	{
		float bubbleScale = GameLevel.bubbleScale;
		float heightScale = GameLevel.heightScale;
		Vector2 center = new Vector2(super.getX()+GameCanvas.getInstance().getWidth()*bubbleScale/2,
				super.getY()+GameCanvas.getInstance().getHeight()*heightScale/2);
		for(int i = 0; i < bouncers.size(); i++)
		{
			Bouncer b = (Bouncer)bouncers.elementAt(i);
			if(b != this &&
					center.distanceSquared(new Vector2(b.getX()+GameCanvas.getInstance().getWidth()*bubbleScale/2,
							b.getY()+GameCanvas.getInstance().getHeight()*heightScale/2))
						< MathUtils.pow(GameCanvas.getInstance().getWidth()*bubbleScale*1.3f,2) &&
					!connections.contains(b))
			{
				connections.addElement(b);
			}
		}
	}

	public void addConnection(Bouncer o){connections.addElement(o);}
	public Vector getConnections() {return connections;}
	public void removeConnection(Bouncer o) {connections.removeElement(o);}

	/**
	 * Types 0, 1 and 2 choose the pan, grenade and chainsaw sprite. Any other type picks no sprite
	 * and leaves the previous attachment, which is null before any earlier attach. The sprite is
	 * drawn at 60% opacity.
	 */
	public void attach(int attachType)
	{
		attached = true;
		attachmentType = attachType;
		switch(attachType)
		{
			case 0:
				attachment = new Sprite(Assets.panImage);
				break;
			case 1:
				attachment = new Sprite(Assets.grenadeImage);
				break;
			case 2:
				attachment = new Sprite(Assets.chainsawImage);
				break;

		}
		attachment.setColor(1.0f,1.0f,1.0f,0.6f);
	}

	public boolean isAttached(){return attached;}
	public int getAttachmentType() {return attachmentType;}
}
