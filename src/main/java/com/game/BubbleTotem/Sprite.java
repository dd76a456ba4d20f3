package com.game.BubbleTotem;

import com.rabbit.gbd.c_2;

/**
 * Reusable sprite: spawn activates it, update drives it each frame, and deactivate frees it.
 * imageTable and frameData must be set before the first update, since a pending animation reads
 * both.
 */
public class Sprite
{
    // world position
    public float x;
    public float y;
    public float z;

    // velocity
    public float velocityX;
    public float velocityY;
    public float velocityZ;

    // acceleration
    public float accelerationX;
    public float accelerationY;
    public float accelerationZ;

    // animation
    public int imageId;         // current frame image id
    public int animIndex;
    public int nextAnimIndex;
    public float frameProgress;
    public float frameDuration;
    public float frameTimer;
    public float frameCount;

    // image region
    public int texLeft;
    public int texRight;
    public int texTop;
    public int texBottom;

    // appearance
    public int imageWidth;
    public int imageHeight;
    public int depth;           // z index for drawing
    public float scaleX;
    public float scaleY;
    public boolean flipX;
    public boolean flipY;
    public float rotation;
    public float red;
    public float green;
    public float blue;
    public float alpha;
    public float drawOffsetX;
    public float drawOffsetY;
    public float drawOffsetZ;
    public boolean clipped;
    public int clipX;
    public int clipY;
    
    public int visibleFlag;     // 1: drawn by update
    
    // flags bitmask
    // bit 15: animation change pending
    // bit 14: frame animation paused
    // bit 13: velocity locked
    // bit 12: acceleration locked
    // bit 11: image locked
    public int dirtyFlags;
    
    /**
     * kind and variant are not cleared by reset either.
     */
    public int kind;
    public int variant;
    public int typeId;
    public int collisionFlags;
    public int collisionType;
    public int collisionMask;
    public int bubbleType;
    public int boundsLeft;
    public int boundsTop;
    public float speed;
    public int stateId;
    public int groupId;
    public int pathIndex;
    public int pathStep;
    public int targetIndex;
    public int repeatCount;
    public int priority;
    public float startX;
    public float startY;
    public float startZ;
    public float endX;
    public float endY;
    public float endZ;
    public float elapsed;
    public int startFrame;
    public int endFrame;
    public int soundId;
    public int stepCount;
    public float duration;
    public float progress;
    public int mode;
    public int state;
    public boolean active;
    public boolean animationEnded;
    // bubble state kept for GameScreen and BubbleBehavior
    public int spriteIndex;
    public int cellIndex;          // the grid cell this bubble holds
    public int activeFlag;
    public int loopCount;
    public int chainOrder;
    public int groupSize;
    public int matchColor;
    public int comboShown;
    public int restY;
    public int falling;
    public int hitFrom;
    public float boundsScale;

    // imageTable: per animation index, the frame image ids
    public int[][] imageTable;

    // frameData: per animation index
    // each entry: [velX, velY, velZ, accX, accY, accZ, frameDuration, frameCount]
    public float[][] frameData;

    public Updatable updateListener;

    public Sprite()
    {
        imageTable = null;
        frameData = null;
        updateListener = null;
        reset();
    }

    // Public API
    // -----------------------------------------------------------------------

    // Spawn: activate sprite at given position, trigger animation change to 0
    public final boolean spawn(float px, float py, float pz)
    {
        // Refuses an active sprite so a live one is never overwritten. Callers must deactivate it
        // first.
        if (active) return false;
        reset();
        active = true;
        // nextAnimIndex is 0 after reset and no lock bits are set, so the first update loads
        // animation 0 in full.
        dirtyFlags = 0x8000;
        x = px;
        y = py;
        z = pz;
        return true;
    }

    // Move: apply acceleration to velocity (unless velocity locked), then velocity to position
    public final void move(float dt)
    {
        // Velocity is updated before position. Example: accelerationY 10, dt 0.5: velocityY grows
        // by 5, then y moves by the new velocityY times 0.5.
        if ((dirtyFlags & 0x2000) == 0)
        {
            velocityX += accelerationX * dt;
            velocityY += accelerationY * dt;
            velocityZ += accelerationZ * dt;
        }
        x += velocityX * dt;
        y += velocityY * dt;
        z += velocityZ * dt;
    }

    // AdvanceFrame: handles animation frame timing, called by update
    public final void advanceFrame(float dt)
    {
        // Cleared on every call, so it is true only for the call that wrapped, and false while
        // paused.
        animationEnded = false;

        if ((dirtyFlags & 0x4000) == 0)
        {
            // At most one frame step per call, with the rest kept in frameTimer. Example:
            // frameDuration 0.1, dt 0.25 steps once and leaves 0.15. A frameDuration of 0 steps on
            // every call.
            frameTimer += dt;
            if (frameTimer >= frameDuration)
            {
                frameTimer -= frameDuration;
                frameProgress += 1.0f;
                if (frameProgress >= frameCount)
                {
                    frameProgress = 0.0f;
                    animationEnded = true;
                }
                // Each imageTable row needs at least frameCount entries. With image lock set,
                // imageId still changes and only the region update is skipped.
                imageId = imageTable[animIndex][(int)frameProgress];
                updateImage();
            }
        }
    }

    // ApplyPendingAnimation: loads frame data when animation change is pending
    public final void applyPendingAnimation()
    {
        // frameData rows need all eight entries. Indexes 6 and 7 are read even when lock bits keep
        // velocity and acceleration.
        int flags = dirtyFlags;
        if ((dirtyFlags & 0x8000) != 0)
        {
            animIndex = nextAnimIndex;
            int idx = animIndex;
            // Lock bits come from the animFlags passed to setAnimation. A set bit keeps the
            // current value instead of loading it.
            if ((flags & 0x2000) == 0)
            {
                velocityX = frameData[idx][0];
                velocityY = frameData[idx][1];
                velocityZ = frameData[idx][2];
            }
            if ((flags & 0x1000) == 0)
            {
                accelerationX = frameData[idx][3];
                accelerationY = frameData[idx][4];
                accelerationZ = frameData[idx][5];
            }
            frameDuration = frameData[idx][6];
            frameCount = frameData[idx][7];
            if ((flags & 0x4000) == 0)
            {
                frameProgress = 0.0f;
                // Priming the timer to a full duration makes the next advanceFrame step at once
                // for any positive dt.
                frameTimer = frameDuration;
            }
            if ((flags & 0x0800) == 0)
            {
                imageId = imageTable[animIndex][(int)frameProgress];
                updateImage();
            }
            // All locks lift here, so a lock applies to one animation change only.
            dirtyFlags = 0xFFFF07FF;  // clear bits 11-15
        }
    }

    // Reset: initialize fields to defaults
    // NOTE: does NOT reset imageTable, frameData, updateListener
    public final void reset()
    {
        active = false;
        state = 0;
        startX = 0.0f;
        startY = 0.0f;
        startZ = 0.0f;
        endX = 0.0f;
        endY = 0.0f;
        endZ = 0.0f;
        typeId = 0;
        dirtyFlags = 0;
        imageId = 0;
        animIndex = 0;
        nextAnimIndex = 0;
        frameCount = 0.0f;
        frameProgress = 0.0f;
        frameTimer = 0.0f;
        clipped = false;
        clipX = 0;
        clipY = 0;
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
        velocityX = 0.0f;
        velocityY = 0.0f;
        velocityZ = 0.0f;
        accelerationX = 0.0f;
        accelerationY = 0.0f;
        accelerationZ = 0.0f;
        texLeft = 0;
        texRight = 0;
        texTop = 0;
        texBottom = 0;
        imageWidth = 0;
        imageHeight = 0;
        depth = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;
        flipX = false;
        flipY = false;
        rotation = 0.0f;
        red = 1.0f;
        green = 1.0f;
        blue = 1.0f;
        alpha = 1.0f;
        boundsLeft = 0;
        boundsTop = 0;
        speed = 0.0f;
        stateId = 0;
        groupId = 0;
        pathIndex = 0;
        pathStep = 0;
        targetIndex = 0;
        repeatCount = 0;
        priority = 0;
        collisionMask = 0;
        drawOffsetX = 0.0f;
        drawOffsetY = 0.0f;
        drawOffsetZ = 0.0f;
        bubbleType = 0;
        collisionType = 0;
        animationEnded = false;
        elapsed = 0.0f;
        startFrame = 0;
        endFrame = 0;
        soundId = 0;
        collisionFlags = 0;
        stepCount = 0;
        duration = 0.0f;
        progress = 0.0f;
        mode = 0;
        spriteIndex = 0;
        cellIndex = 0;
        activeFlag = 0;
        loopCount = 0;
        chainOrder = 0;
        groupSize = 0;
        matchColor = 0;
        comboShown = 0;
        restY = 0;
        falling = 0;
        hitFrom = 0;
        boundsScale = 0.0f;
    }
    
    // Deactivate: mark sprite as inactive, remove update listener
    public final void deactivate()
    {
        active = false;
        // reset does not restore the listener, so a re-spawned sprite needs setUpdateListener
        // again.
        updateListener = null;
    }

    // GetAnimationEnded: returns true if frameProgress reset to 0 this frame
    public final boolean isAnimationEnded()
    {
        return animationEnded;
    }
    
    // SetUpdateListener: set callback object with update(float) method
    public final void setUpdateListener(Updatable listener)
    {
        updateListener = listener;
    }

    // SetFrameData: set frame data table float[][]
    public final void setFrameData(float[][] data)
    {
        frameData = data;
    }

    // SetImageTable: set image lookup table int[][]
    public final void setImageTable(int[][] table)
    {
        imageTable = table;
    }

    // SetAnimation: marks animation change pending with target index
    // Does NOT call applyPendingAnimation immediately
    public final void setAnimation(int animId, int animFlags)
    {
        // Drops lock bits from an earlier change, so animFlags alone sets the locks for this one.
        // Example: setAnimation(2, 0x2000) loads animation 2 but keeps the current velocity.
        dirtyFlags = 0xFFFF07FF;
        dirtyFlags |= 0x8000 | animFlags;
        nextAnimIndex = animId;
    }

    // UpdateImage: reads the current image's region and size, honoring flips
    public final void updateImage()
    {
        com.rabbit.gbd.graphics.g2d.a atlas = c_2.f;
        // With the image lock bit set, the region and size keep their old values.
        if ((dirtyFlags & 0x800) == 0)
        {
            // flipX swaps which atlas edge goes to texLeft and texRight. flipY does the same for
            // texTop and texBottom.
            if (!flipX)
            {
                texLeft = atlas.d(imageId);
            }
            else
            {
                texLeft = atlas.e(imageId);
            }
            if (!flipX)
            {
                texRight = atlas.e(imageId);
            }
            else
            {
                texRight = atlas.d(imageId);
            }
            if (!flipY)
            {
                texTop = atlas.f(imageId);
            }
            else
            {
                texTop = atlas.g(imageId);
            }
            if (!flipY)
            {
                texBottom = atlas.g(imageId);
            }
            else
            {
                texBottom = atlas.f(imageId);
            }
            imageWidth = atlas.h(imageId);
            imageHeight = atlas.i(imageId);
        }
    }

    // Update: main per-frame entry point
    public void update(float dt)
    {
        if (active)
        {
            // A pending animation loads before movement so its velocity applies this frame. The
            // listener runs after the frame advance so it sees this frame's animationEnded.
            applyPendingAnimation();
            move(dt);
            advanceFrame(dt);
            if (updateListener != null)
            {
                updateListener.update(dt);
            }
            // Rechecks active because the listener may deactivate the sprite. Drawing last means
            // listener changes show this frame.
            if (active && visibleFlag == 1)
            {
                draw();
            }
        }
    }
    
    // Draw: dispatches to clipped or non-clipped draw based on flag
    public final void draw()
    {
        if (!clipped)
        {
            c_2.f.a(imageId, x + drawOffsetX, y + drawOffsetY, depth, red, green, blue, alpha, scaleX, scaleY, rotation, flipX, flipY);
        }
        else
        {
            // The clipped draw also passes clipX and clipY. Otherwise the arguments match.
            c_2.f.a(imageId, x + drawOffsetX, y + drawOffsetY, depth, clipX, clipY, red, green, blue, alpha, scaleX, scaleY, rotation, flipX, flipY);
        }
    }
}
