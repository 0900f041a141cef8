/*
 * Runs a singles tennis match between the player and a computer opponent on a full-screen canvas.
 * A game thread turns the key-driven actionState into player movement and then calls repaint,
 * while paint does most of the game logic before drawing: scoring, serve launches,
 * collision-driven returns, ball flight, the computer's chase and the sprite animations. Ball
 * flight is a fixed-point arc: resetBall derives an angle and length from ballStart to target with
 * computeAngle and computeDistance, and moveBall advances flightStep along it on each paint. The
 * inner sprite classes read and write the canvas fields directly, so positions, flags and scores
 * are shared by the key callbacks, the game thread and paint. When the ball leaves the court,
 * pointEndTicks counts paints through a series of banner stages, and then resetPositions stages
 * the next serve.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Being a Runnable lets this canvas be the body of its own game thread. As a FullCanvas it has no
 * command area, so the soft keys arrive in keyPressed as the raw codes -6 and -7.
 */
public final class TennisCanvas extends FullCanvas implements Runnable {

    /**
     * Points won in the current game. Values 0 to 3 pick a score frame, and paint checks for 4 or
     * more with a two-point lead to award the game.
     */
    public byte playerRallyPoints = 0;
    public byte playerGames = 0;
    public byte playerSets = 0;
    public byte computerRallyPoints = 0;
    public byte computerGames = 0;
    public byte computerSets = 0;
    /**
     * The direction bytes stay at 1 or -1 and are negated to switch sides. playerDirection 1
     * stages the player's serve from x 122 and -1 from x -3. serveDirection 1 means the player
     * serves and -1 means the computer does.
     */
    public byte computerDirection = 1;
    public byte playerDirection = 1;
    public byte serveDirection = 1;
    /**
     * Counts one for a legal serve and one for each return, stopping at 4. When a point ends, a
     * value of 1 or 2 picks comment frame 0 or 1.
     */
    public byte strokeCount = 0;
    /**
     * 0 is idle, 1 to 4 are left, right, up and down, 5 is a pending fire press, and -1 keeps the
     * player in the service pose. The key callbacks write it; the game thread and paint read it.
     */
    private short actionState = 0;
    private short computerIdleFrame = 0;
    private short computerIdleTimer = 0;
    private short playerIdleFrame = 0;
    private short playerIdleTimer = 0;
    private short swingFrame = 0;
    private short swingFrameCount = 0;
    private short computerSwingMode = 0;
    private short playerSwingMode = 0;
    /**
     * Counts paints after the ball leaves the court. The bands 3..49, 51..99, 101..149 and
     * 151..199 are separate banner stages, and a value above 200 starts the next point. Setting it
     * to 50, 100, 150 or 200 skips a stage, because every test uses strict bounds.
     */
    private short pointEndTicks = 0;
    /**
     * These starting coordinates match the layout resetPositions uses when the player serves from
     * the right (playerDirection 1).
     */
    public int playerX = 122;
    public int playerY = 145;
    public int computerX = 35;
    public int computerY = 13;
    public int ballX = 150;
    public int ballY = 152;
    /**
     * Frame cursors for the computer's walk cycles. Advance runs 2..5, retreat counts down 5..2,
     * left runs 10..13 and right runs 6..9.
     */
    private int computerAdvanceCount = 2;
    private int computerRetreatCount = 5;
    private int computerLeftFrame = 10;
    private int computerRightFrame = 6;
    /**
     * Random pick from 0 to 5 that sets the depth band of the player's return. playerTargetIndex
     * does the same for the computer's return.
     */
    private int playerShotIndex = 0;
    private int playerTargetIndex = 0;
    /**
     * Frame cursors for the player's walk cycles. Up runs 11..15, down counts down 15..11, left
     * runs 7..10 and right runs 3..6.
     */
    private int playerUpFrame = 11;
    private int playerDownFrame = 15;
    private int playerLeftFrame = 7;
    private int playerRightFrame = 3;
    private int moveTicks = 0;
    private int playerStepTicks = 0;
    private int swingTicks = 0;
    /**
     * Set at random to 0 or 1 on each player return. With 1 the computer may step toward the net
     * while chasing; with 0 it backs off toward y 15.
     */
    public int shotKind = 0;
    /**
     * paint recomputes these at the start of every frame. They hold the point and game differences
     * from the player's side (rally) and from the computer's side (reverse).
     */
    public int rallyDiffX;
    public int rallyDiffY;
    public int reverseDiffX;
    public int reverseDiffY;
    /**
     * The start and aim point of the current flight. Any change to them must be followed by
     * resetBall, or moveBall keeps flying the old angle and length.
     */
    public int ballStartX = 150;
    public int ballStartY = 152;
    public int targetX = 74;
    public int targetY = 74;
    public int arcHeight = 25;
    /**
     * Shadow and arc ground point written by moveBall. arcOffset is the height lift, which stays
     * zero or negative during a flight, so adding it raises the ball on screen.
     */
    public int shadowX;
    public int shadowY;
    public int arcX;
    public int arcY;
    public int arcOffset;
    /**
     * launchAngle is in whole degrees, with 0 along +x and 90 along +y (down the screen).
     * flightLength and flightStep use the same units as the pixel coordinates.
     */
    public int launchAngle;
    public int flightLength;
    public int flightStep;
    private int swingAngle = 0;
    private int swingOffset = 0;
    /**
     * Milliseconds slept between service animation frames. The serve methods sleep inside paint,
     * so a whole serve holds that paint call for roughly eleven of these delays.
     */
    public int frameDelay = 75;
    /**
     * Added to flightStep on each move. It is 5 normally, 6 for a fast serve and 2 after a fault
     * hits the net.
     */
    public int ballSpeed = 5;
    public int wobbleAngle = 0;
    /**
     * Rises and falls while a serve is being lined up and is frozen by the fire press. Above 17
     * the serve is a fault; below 3 the serve is sped up.
     */
    public int powerLevel = 0;
    public int bounceCount = 0;
    /**
     * The x of the power bar and of the tossed ball during a player serve. They move in step with
     * the player while the serve position is adjusted.
     */
    public int powerBarX = 134;
    public int playerBatX = 157;
    public int computerFaults = 0;
    public int playerFaults = 0;
    private long frameStartMillis = 0;
    private long frameEndMillis = 0;
    /**
     * Target length of one game-thread loop in milliseconds. run sleeps whatever part of it is
     * left after the frame's work.
     */
    private long frameIntervalMillis = 40;
    private boolean running;
    private boolean computerHitPending = false;
    private boolean playerHitPending = false;
    /**
     * True when the last serve-position step stayed inside the service window, so the ball and
     * power bar should move with the player.
     */
    private boolean inServeRange;
    /**
     * Lets the computer return only once per player shot. It is cleared on the computer's contact
     * and set again by the player's return.
     */
    public boolean ballReady = true;
    public boolean playerSwingAnimating = false;
    public boolean serveNext = true;
    public boolean playerServeFlying = false;
    public boolean computerServeFlying = false;
    public boolean computerShotFlying = false;
    public boolean playerShotFlying = false;
    /**
     * True between points, from resetPositions until the serve is launched. While it is set, left
     * and right keys only slide the serve position and up and down do nothing.
     */
    public boolean serveWaiting = true;
    /**
     * A one-shot request that paint consumes by running the service animation for whichever side
     * serveDirection names.
     */
    public boolean serveRequested = false;
    public boolean matchOver = false;
    public boolean computerMoving = false;
    private boolean swingPlaying = false;
    private boolean playerServingRight = true;
    private boolean playerServingLeft = false;
    private boolean computerServingRight = false;
    private boolean computerServingLeft = false;
    private boolean serveCountdown = false;
    /**
     * False while a point is winding down, which makes fire presses be ignored until the next
     * serve is staged.
     */
    private boolean serveReady = true;
    /**
     * Cleared by a fire press so that holding the key cannot fire again. keyReleased sets it back
     * unless a swing is still animating, and the end of each swing sets it as well.
     */
    private boolean inputReady = true;
    private boolean playerSwingStart = true;
    private boolean swingStart = true;
    private boolean ballFromPlayer = false;
    private boolean ballInFlight;
    private boolean gameOver = false;
    private boolean scoreboardShown = false;
    private boolean faultServe = false;
    /**
     * playerRandom picks shot targets, fault landing points and shotKind; serveRandom only feeds
     * serveTarget.
     */
    public Random playerRandom = new Random();
    public Random serveRandom = new Random();
    public int serveTarget;
    public Thread gameThread;
    public AceMidlet midlet;
    private Sprite playerPointsSprite;
    private Sprite playerSetsSprite;
    private Sprite playerGamesSprite;
    private Sprite computerPointsSprite;
    private Sprite hyphenSprite;
    private Sprite scoreboardSprite;
    private Sprite computerSetsSprite;
    private Sprite computerGamesSprite;
    private Sprite scoreTextSprite;
    private Sprite courtSprite;
    private Sprite bannerSprite;
    private Sprite netSprite;
    private Sprite winLoseSprite;
    private Sprite phoneSprite;
    private Sprite commentSprite;
    private Sprite advantageSprite;
    private BallSprite ballSprite; //ball
    private BallSprite shadowSprite;
    private PlayerSprite playerSprite; //player
    private PlayerSprite playerServiceSprite; //player service
    private PlayerSprite playerSwingSprite; //player swing
    private ComputerSprite computerSprite;
    private ComputerSprite computerSwingSprite;
    private ComputerSprite computerServiceSprite;
    private PlayerSprite playerSpriteAlt;
    private ComputerSprite computerSpriteAlt;
    private SoundPlayer soundPlayer;
    /**
     * Volatile because hideNotify and keyPressed write it on the event thread while the game loop
     * reads it.
     */
    private volatile boolean paused;
    // sine for 0..90 degrees, fixed point with 16384 = 1.0
    public final short sinTable[] = {
        0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126, 3406, 3686, 3964, 4240, 4516,
        4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438,
        8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749,
        10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365, 12551, 12733,
        12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189, 14330,
        14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491,
        15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083, 16135, 16182,
        16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384
    };
    // tangent for 0..45 degrees, fixed point with 1024 = 1.0
    public final short tanTable[] = {
        0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353,
        373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665,
        691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024
    };

    /**
     * Player movement lives in this class, but it updates the shared playerX and playerY and sets
     * frames on the playerSprite field, so it behaves the same whichever PlayerSprite instance
     * calls it.
     */
    private final class PlayerSprite extends Sprite {

        PlayerSprite(Image image, int frameWidth, int frameHeight) {
            super(image, frameWidth, frameHeight);
        }

        /**
         * Positions this sprite 15 pixels below the player's y and then calls serviceRepaints. Any
         * pending repaint, and with it paint's game logic, runs before this method returns.
         */
        public final void updatePosition() {
            setPosition(playerX, playerY + 15);
            serviceRepaints();
        }

        /**
         * Has two modes. During a rally it walks 3 pixels left (stopping at x 0) and cycles frames
         * 7 to 10. While the serve is waiting and the service pose is visible, it slides the serve
         * position 2 pixels inside the window for the current side.
         */
        public final void moveLeft() {
            if (!serveWaiting) {
                if (playerX > 0) {
                    playerX -= 3;
                    updatePosition();
                }
                // The frame advances only when the counter passes 3, so once per four calls.
                // keyReleased zeroes the counter so each new walk starts a fresh count.
                playerStepTicks++;
                if (playerStepTicks > 3) {
                    if (playerLeftFrame > 10) {
                        playerLeftFrame = 7;
                    }
                    playerSprite.setFrame(playerLeftFrame);
                    playerStepTicks = 0;
                    playerLeftFrame++;
                }
                // This wrap check repeats the one above because the increment can leave 11. For
                // example, frame 10 is shown, the cursor becomes 11, and this resets it to 7 so
                // the next setFrame stays inside 7 to 10.
                if (playerLeftFrame > 10) {
                    playerLeftFrame = 7;
                }
                playerSprite.setFrame(playerLeftFrame);
                serviceRepaints();
            } else if (playerServiceSprite.visible) {
                // The two windows are 80 to 122 (serving from the right) and -3 to 40 (serving
                // from the left). Either one lets the step happen, and the clamp below then forces
                // x back into the window for the current playerDirection.
                if ((playerX >= 80 && playerX <= 122) || (playerX >= -3 && playerX <= 40)) {
                    playerX -= 2;
                    playerY = 145;
                    // Example with playerDirection 1: at x 81 a step gives 79, which is clamped to
                    // 80 with inServeRange false, so the ball and bar stay put. At x 100 a step
                    // gives 98, which is in range, so the ball and bar shift 2 pixels with the
                    // player.
                    if (playerDirection == 1) {
                        if (playerX < 80) {
                            playerX = 80;
                            inServeRange = false;
                        } else if (playerX > 122) {
                            playerX = 122;
                            inServeRange = false;
                        } else {
                            inServeRange = true;
                        }
                    } else if (playerDirection == -1) {
                        if (playerX < -3) {
                            playerX = -3;
                            inServeRange = false;
                        } else if (playerX > 40) {
                            playerX = 40;
                            inServeRange = false;
                        } else {
                            inServeRange = true;
                        }
                    }
                    // The service pose keeps a fixed y of 150, and the rally sprite is kept 8
                    // pixels to the right of it so the switch back after the serve lines up.
                    playerServiceSprite.setPosition(playerX, 150); //POSITION OF WHERR PLAYER SHOULD BE ON TOSSING BALL
                    playerSprite.setPosition(playerX + 8, playerY + 15);
                    // The ball start moves with the player, and resetBall recomputes the angle and
                    // length to the same target. The serve's aim therefore follows the player's
                    // new spot.
                    if (inServeRange) {
                        System.out.println("playerballtripX L:" + playerBatX);
                        powerBarX -= 2;
                        playerBatX -= 2;
                        ballX -= 2;
                        ballY = 152;
                        ballSprite.setPosition(ballX, ballY);
                        ballStartX -= 2;
                        ballStartY = 152;
                        resetBall();
                    }
                    System.out.println("pX left   : " + playerX);
                    System.out.println("barX left : " + powerBarX);
                    System.out.println("bX left   : " + ballX);
                    System.out.println("playerballtripX L:" + playerBatX);
                }
            }
        }

        /**
         * Mirror of moveLeft. It walks right up to x 140 with frames 3 to 6 and uses the same
         * two-window rule for the serve position.
         */
        public final void moveRight() {
            if (!serveWaiting) {
                if (playerX < 140) {
                    playerX += 3;
                    updatePosition();
                }
                playerStepTicks++;
                if (playerStepTicks > 3) {
                    if (playerRightFrame > 6) {
                        playerRightFrame = 3;
                    }
                    playerSprite.setFrame(playerRightFrame);
                    playerStepTicks = 0;
                    playerRightFrame++;
                }
                if (playerRightFrame > 6) {
                    playerRightFrame = 3;
                }
                playerSprite.setFrame(playerRightFrame);
                serviceRepaints();
            } else if (playerServiceSprite.visible) {
                if ((playerX >= -3 && playerX <= 40) || (playerX >= 80 && playerX <= 122)) {
                    playerX += 2;
                    playerY = 145;
                    if (playerDirection == 1) {
                        if (playerX < 80) {
                            playerX = 80;
                            inServeRange = false;
                        } else if (playerX > 122) {
                            playerX = 122;
                            inServeRange = false;
                        } else {
                            inServeRange = true;
                        }
                    } else if (playerDirection == -1) {
                        if (playerX < -3) {
                            playerX = -3;
                            inServeRange = false;
                        } else if (playerX > 40) {
                            playerX = 40;
                            inServeRange = false;
                        } else {
                            inServeRange = true;
                        }
                    }
                    playerServiceSprite.setPosition(playerX, 150);
                    playerSprite.setPosition(playerX + 8, playerY + 15);
                    if (inServeRange) {
                        System.out.println("playerballtripX R:" + playerBatX);
                        powerBarX += 2;
                        playerBatX += 2;
                        ballX += 2;
                        ballY = 152;
                        ballSprite.setPosition(ballX, ballY);
                        ballStartX += 2;
                        ballStartY = 152;
                        resetBall();
                    }
                    System.out.println("pX right   : " + playerX);
                    System.out.println("barX right : " + powerBarX);
                    System.out.println("bX right   : " + ballX);
                    System.out.println("playerballtripX R:" + playerBatX);
                }
            }
        }

        /**
         * Only works during a rally. It walks 2 pixels toward the net down to y 75 (from 145 in
         * odd steps, so 75 is reached exactly) and cycles frames 11 to 15.
         */
        public final void moveUp() {
            if (!serveWaiting) {
                if (playerY > 75) {
                    playerY -= 2;
                    updatePosition();
                }
                playerStepTicks++;
                if (playerStepTicks > 3) {
                    if (playerUpFrame > 15) {
                        playerUpFrame = 11;
                    }
                    playerSprite.setFrame(playerUpFrame);
                    playerStepTicks = 0;
                    playerUpFrame++;
                }
                if (playerUpFrame > 15) {
                    playerUpFrame = 11;
                }
                playerSprite.setFrame(playerUpFrame);
                serviceRepaints();
            }
        }

        /**
         * Only works during a rally. It walks 2 pixels back up to y 145 and counts frames down
         * from 15 to 11, wrapping back to 15.
         */
        public final void moveDown() {
            if (!serveWaiting) {
                if (playerY < 145) {
                    playerY += 2;
                    updatePosition();
                }
                playerStepTicks++;
                if (playerStepTicks > 3) {
                    if (playerDownFrame < 11) {
                        playerDownFrame = 15;
                    }
                    playerSprite.setFrame(playerDownFrame);
                    playerStepTicks = 0;
                    playerDownFrame--;
                }
                if (playerDownFrame < 11) {
                    playerDownFrame = 15;
                }
                playerSprite.setFrame(playerDownFrame);
                serviceRepaints();
            }
        }

        /**
         * Runs inside paint when serveRequested is set. It first judges the frozen powerLevel
         * (fault, fast serve or normal), then plays service frames 2 to 12 with sleeps in between,
         * and launches the ball between frames 10 and 11.
         */
        public final void serve() {
            try {
                // Gives a value from 0 to 24. The fast-serve window 10 to 15 covers 6 of those 25
                // values.
                serveTarget = Math.abs(serveRandom.nextInt()) % 25;
                System.out.println("---------------------");
                System.out.println("serveInt :" + serveTarget);
                System.out.println("---------------------");
                playerSprite.visible = false;
                // Puts the computer's swing box back to the default also set in the constructor,
                // so a box changed by an earlier fast serve does not carry over.
                computerSwingSprite.setBox(0, 3, 29, 15, true);
                if (playerDirection == 1) {
                    // A fault sends the ball toward x 75 to 101 at y 103. playerHitPending lets
                    // paint redirect it when it meets the net, faultServe changes how it bounces
                    // and how the point is scored, and playerFaults counts first and second
                    // serves.
                    if (powerLevel > 17) {
                        targetX = 75 + Math.abs(playerRandom.nextInt()) % 27; //opp targetX Fault
                        targetY = 103;
                        resetBall();
                        playerHitPending = true;
                        faultServe = true;
                        playerFaults++;
                        System.out.println("play fault count :" + playerFaults);
                    } else {
                        // A fast serve needs a power below 3 and a lucky serveTarget. It changes
                        // the computer's swing box to a side-specific value and raises the ball
                        // speed to 6.
                        if (powerLevel < 3 && serveTarget >= 10 && serveTarget <= 15) {
                            computerSwingSprite.setBox(15, 3, 29, 15, true); //ACE
                            ballSpeed = 6;
                        }
                        // A legal serve counts as the first stroke. If the point then ends with no
                        // return, strokeCount is 1 and the end-of-point stage shows comment frame
                        // 0.
                        strokeCount++;
                    }
                } else if (playerDirection == -1) {
                    if (powerLevel > 17) {
                        targetX = 75 + Math.abs(playerRandom.nextInt()) % 27; //opp targetX Fault
                        targetY = 103;
                        resetBall();
                        playerHitPending = true;
                        faultServe = true;
                        playerFaults++;
                        System.out.println("play fault count :" + playerFaults);
                    } else {
                        if (powerLevel < 3 && serveTarget >= 10 && serveTarget <= 15) {
                            computerSwingSprite.setBox(0, 3, 4, 15, true); //ACE
                            ballSpeed = 6;
                        }
                        strokeCount++;
                    }
                }
                playerServiceSprite.visible = true;
                playerServiceSprite.setFrame(2);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(3);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(4);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(5);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(6);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(7);
                serviceRepaints();
                Thread.sleep(frameDelay);
                // The ball is made visible partway through the swing, between frames 7 and 8.
                ballSprite.visible = true;
                playerServiceSprite.setFrame(8);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(9);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(10);
                serviceRepaints();
                Thread.sleep(60);
                soundPlayer.playHit();
                // From here on, paint calls flyTowardComputer every frame, and ballInFlight lets
                // moveBall advance the arc.
                playerServeFlying = true;
                ballInFlight = true;
                playerServiceSprite.setFrame(11);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerServiceSprite.setFrame(12);
                serviceRepaints();
                Thread.sleep(frameDelay);
                playerSprite.visible = true;
                playerServiceSprite.visible = false;
                // With serveNext false, a later fire press can start a swing in run once the ball
                // is within 30 pixels of the player vertically.
                serveNext = false;
                // Marks the ball as coming from the player, so the computer's body touching it
                // starts the computer swing animation in paint.
                ballFromPlayer = true;
            } catch (Exception ex) {
                System.out.println("four");
            }
        }
    }

    /**
     * Computer movement and serving live here. Like PlayerSprite, the methods act on the shared
     * computerX and computerY and on the computerSprite field, not on the instance they are called
     * on.
     */
    private final class ComputerSprite extends Sprite {

        ComputerSprite(Image image, int frameWidth, int frameHeight) {
            super(image, frameWidth, frameHeight);
        }

        /**
         * Moves this sprite to the computer's coordinates and then services pending repaints,
         * which runs a paint pass before returning.
         */
        public final void updatePosition() {
            setPosition(computerX, computerY);
            serviceRepaints();
        }

        /**
         * Computer serve. It uses the same fault rule as the player (power above 17), but a fast
         * serve needs only a power below 3, with no random window and no change to the swing box.
         */
        public final void serve() {
            // Stopping the player's flight flags makes sure flyTowardComputer no longer runs on
            // the ball this serve launches.
            playerServeFlying = false;
            playerShotFlying = false;
            ballSpeed = 5;
            ballSprite.visible = false;
            computerSprite.visible = false;
            if (computerDirection == 1) {
                computerServiceSprite.setPosition(120, 3);
                if (powerLevel > 17) {
                    targetX = 75 + Math.abs(playerRandom.nextInt()) % 27; //opp targetX Fault
                    targetY = 103;
                    resetBall();
                    computerHitPending = true;
                    faultServe = true;
                    computerFaults++;
                    System.out.println("computer fault count :" + computerFaults);
                } else {
                    if (powerLevel < 3) {
                        ballSpeed = 6;
                    }
                    strokeCount++;
                }
            } else if (computerDirection == -1) {
                computerServiceSprite.setPosition(35, 3);
                if (powerLevel > 17) {
                    targetX = 75 + Math.abs(playerRandom.nextInt()) % 27; //opp targetX Fault
                    targetY = 103;
                    resetBall();
                    computerHitPending = true;
                    faultServe = true;
                    computerFaults++;
                    System.out.println("computer fault count :" + computerFaults);
                } else {
                    if (powerLevel < 3) {
                        ballSpeed = 6;
                    }
                    strokeCount++;
                }
            }
            computerServiceSprite.visible = true;
            try {
                computerServiceSprite.setFrame(2);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(3);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(4);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(5);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(6);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(7);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(8);
                serviceRepaints();
                // A 60 ms pause before contact, after which the hit sound plays and
                // computerServeFlying makes paint call flyTowardPlayer every frame.
                Thread.sleep(60);
                soundPlayer.playHit();
                ballSprite.visible = true;
                ballInFlight = true;
                computerServeFlying = true;
                computerServiceSprite.setFrame(9);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(10);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.setFrame(11);
                serviceRepaints();
                Thread.sleep(frameDelay);
                computerServiceSprite.visible = false;
                computerSprite.visible = true;
                serveNext = false;
            } catch (Exception ex) {
                System.out.println("six");
            }
        }

        /**
         * Called on each paint while computerMoving is set. It moves computerX 2 pixels toward
         * ballX, snaps into place once within 4, and steps computerY forward or back depending on
         * shotKind. Walk frames advance on every fourth call.
         */
        public final void chaseBall() {
            // Positive means the computer is to the right of the ball, negative means to the left.
            int moveDiff = computerX - ballX;
            try {
                // An exact gap of 5 would fit none of the strict branches below, so it is mapped
                // to 4 and takes the snap branch. For example, with ballX 60 and computerX 65 the
                // gap 5 becomes 4, and computerX is set to 55.
                if (moveDiff == 5) {
                    moveDiff = 4;
                } else if (moveDiff == -5) {
                    moveDiff = -4;
                }
                moveTicks++;
                // The computer only moves while the ball is below y 5. Once the ball passes the
                // top line, the chase stops and computerMoving is cleared.
                if (ballY > 5) {
                    if (moveDiff < -5) {
                        if (moveTicks > 3) {
                            computerSprite.setFrame(computerRightFrame);
                            computerRightFrame++;
                        }
                        serviceRepaints();
                        computerX += 2;
                        if (computerRightFrame > 9) {
                            computerRightFrame = 6;
                        }
                        // The computer steps toward the net (to at most y 46) only when shotKind
                        // is 1, the player is back at the baseline (y above 140) and no player
                        // serve is flying.
                        if (shotKind == 1 && computerY <= 45 && playerY > 140 && !playerServeFlying) {
                            if (moveTicks > 3) {
                                computerSprite.setFrame(computerAdvanceCount);
                                computerAdvanceCount++;
                            }
                            computerY++;
                            if (computerAdvanceCount > 5) {
                                computerAdvanceCount = 2;
                            }
                        } else if (shotKind == 0 && computerY > 15 && computerY <= 50) {
                            if (moveTicks > 3) {
                                computerSprite.setFrame(computerRetreatCount);
                                computerRetreatCount--;
                            }
                            computerY--;
                            if (computerRetreatCount < 2) {
                                computerRetreatCount = 5;
                            }
                        }
                        // moveTicks drives the frame rate. It is zeroed after every fourth call,
                        // so each walk frame stays on screen for four paints.
                        if (moveTicks > 3) {
                            moveTicks = 0;
                        }
                        serviceRepaints();
                    } else if (moveDiff > 5) {
                        if (moveTicks > 3) {
                            computerSprite.setFrame(computerLeftFrame);
                            computerLeftFrame++;
                        }
                        serviceRepaints();
                        computerX -= 2;
                        if (computerLeftFrame > 13) {
                            computerLeftFrame = 10;
                        }
                        if (shotKind == 1 && computerY <= 45 && playerY > 140 && !playerServeFlying) {
                            if (moveTicks > 3) {
                                computerSprite.setFrame(computerAdvanceCount);
                                computerAdvanceCount++;
                            }
                            computerY++;
                            if (computerAdvanceCount > 5) {
                                computerAdvanceCount = 2;
                            }
                        } else if (computerY > 15 && computerY <= 50 && shotKind == 0) {
                            if (moveTicks > 3) {
                                computerSprite.setFrame(computerRetreatCount);
                                computerRetreatCount--;
                            }
                            computerY--;
                            if (computerRetreatCount < 2) {
                                computerRetreatCount = 5;
                            }
                        }
                        if (moveTicks > 3) {
                            moveTicks = 0;
                        }
                        serviceRepaints();
                    } else if (moveDiff > -5 && moveDiff < 5) {
                        if (moveTicks > 3) {
                            computerSprite.setFrame(computerLeftFrame);
                            computerLeftFrame++;
                        }
                        serviceRepaints();
                        // Snaps so the ball sits 5 pixels right of the computer's x, which is the
                        // same offset the first branch keeps moving toward.
                        computerX = ballX - 5;
                        if (computerLeftFrame > 13) {
                            computerLeftFrame = 10;
                        }
                        if (shotKind == 1 && computerY <= 45 && playerY > 140 && !playerServeFlying) {
                            if (moveTicks > 3) {
                                computerSprite.setFrame(computerAdvanceCount);
                                computerAdvanceCount++;
                            }
                            computerY++;
                            if (computerAdvanceCount > 5) {
                                computerAdvanceCount = 2;
                            }
                        } else if (computerY > 15 && computerY <= 50 && shotKind == 0) {
                            if (moveTicks > 3) {
                                computerSprite.setFrame(computerRetreatCount);
                                computerRetreatCount--;
                            }
                            computerY--;
                            if (computerRetreatCount < 2) {
                                computerRetreatCount = 5;
                            }
                        }
                        if (moveTicks > 3) {
                            moveTicks = 0;
                        }
                        serviceRepaints();
                    }
                } else {
                    computerMoving = false;
                }
                // Applied on every call, including the path that only clears computerMoving, so
                // the sprite always matches computerX and computerY.
                updatePosition();
            } catch (Exception ex) {
                System.out.println("moveall : " + ex);
            }
        }
    }

    /**
     * Used for both the ball and its shadow. The flight methods are only called on ballSprite and
     * work through the shared ball fields.
     */
    private final class BallSprite extends Sprite {

        BallSprite(Image image, int frameWidth, int frameHeight) {
            super(image, frameWidth, frameHeight);
        }

        /**
         * Moves this sprite to the ball and shadowSprite to the shadow point, then forces a paint.
         * The catch keeps a failure here from ending the calling paint pass.
         */
        public final void updatePosition() {
            try {
                setPosition(ballX, ballY);
                shadowSprite.setPosition(shadowX, shadowY);
                serviceRepaints();
            } catch (Exception ex) {
                System.out.println("ball new position1 :" + ex);
            }
        }

        /**
         * Advances the arc while the ball is at or below y 5. Once it passes above that line, the
         * end-of-point branch runs again on every paint until pointEndTicks passes 200.
         */
        public final void flyTowardComputer() {
            try {
                if (ballY >= 5) {
                    moveBall();
                } else if (ballY < 5 || ballX < 0 || ballX > 175) {
                    bounceCount = 0;
                    ballInFlight = false;
                    computerSwingSprite.setBox(0, 3, 29, 15, true);
                    computerMoving = false;
                    ballSpeed = 5;
                    serveReady = false;
                    // One tick per paint. At 40 ms per game loop, stage one (ticks 3 to 49) lasts
                    // about 47 paints unless a key skips it.
                    pointEndTicks++;
                    ballSprite.visible = false;
                    // Vibrates only on the first two ticks, so the buzz is short even though this
                    // branch repeats.
                    if (pointEndTicks < 3) {
                        soundPlayer.vibrate();
                    }
                    // The score changes only on tick 1. A legal ball landing past the computer
                    // gives the player a point. After a player fault, the computer gets the point
                    // only on the second fault (playerFaults 2); a first fault awards nothing.
                    if (pointEndTicks == 1 && !faultServe) {
                        playerRallyPoints++;
                    } else if (pointEndTicks == 1 && faultServe && playerFaults == 2) {
                        computerRallyPoints++;
                    }
                    // Stage one picks a comment. strokeCount 1 or 2 gives frame 0 or 1; otherwise
                    // a first or second fault gives frame 5 or 6. If neither applies, the stage is
                    // skipped by jumping to 50.
                    if (pointEndTicks > 2 && pointEndTicks < 50) {
                        if ((strokeCount == 1) || (strokeCount == 2)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame((strokeCount == 1) ? 0 : 1);
                        } else if ((playerFaults == 1) || (playerFaults == 2)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame((playerFaults == 1) ? 5 : 6);
                        } else {
                            pointEndTicks = 50;
                        }
                    }
                    // Stage two hides the comment and shows the scoreboard, except after a first
                    // fault, where it jumps to 100 because the same server serves again.
                    if (pointEndTicks > 50 && pointEndTicks < 100) {
                        commentSprite.visible = false;
                        if (playerFaults == 1) {
                            pointEndTicks = 100;
                        } else {
                            scoreboardShown = true;
                        }
                    }
                    // Stage three shows comment frame 2 when both sides have at least 3 points and
                    // are level, for example 3 points each.
                    if (pointEndTicks > 100 && pointEndTicks < 150) {
                        scoreboardShown = false;
                        if (playerRallyPoints >= 3 && computerRallyPoints >= 3 && (playerRallyPoints - computerRallyPoints) == 0) {
                            commentSprite.visible = true;
                            commentSprite.setFrame(2);
                        } else {
                            pointEndTicks = 150;
                        }
                    }
                    // Stage four shows frame 4 when one side has one set, at least 5 games, a
                    // games lead of 2 or more, and leads the current game from at least 3 points.
                    // Otherwise it shows frame 3 when either side has at least 3 points and leads.
                    // The games leads are read as paint computed them last frame.
                    if (pointEndTicks > 150 && pointEndTicks < 200) {
                        if ((playerSets == 1 && playerGames >= 5 && rallyDiffY >= 2 && playerRallyPoints >= 3 && computerRallyPoints < playerRallyPoints)
                                || (computerSets == 1 && computerGames >= 5 && reverseDiffY >= 2 && computerRallyPoints >= 3 && playerRallyPoints < computerRallyPoints)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame(4);
                        } else if ((playerRallyPoints >= 3 && computerRallyPoints < playerRallyPoints)
                                || (computerRallyPoints >= 3 && playerRallyPoints < computerRallyPoints)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame(3);
                        } else {
                            pointEndTicks = 200;
                        }
                    }
                    // The last stage clears the overlays and service poses and stages the next
                    // serve. After a first fault the sides stay unswapped so the second serve
                    // comes from the same spot. A second fault resets the count to 0.
                    if (pointEndTicks > 200) {
                        scoreboardShown = false;
                        commentSprite.visible = false;
                        playerServiceSprite.visible = false;
                        computerServiceSprite.visible = false;
                        playerSwingSprite.visible = false;
                        if (playerFaults != 1) {
                            computerDirection = (byte) (-computerDirection);
                            playerDirection = (byte) (-playerDirection);
                        }
                        if (playerFaults == 2) {
                            playerFaults = 0;
                        }
                        faultServe = false;
                        playerServeFlying = false;
                        playerShotFlying = false;
                        serveNext = true;
                        pointEndTicks = 0;
                        serveReady = true;
                        // Once the match is over, no new serve is staged; both rally sprites are
                        // just shown for the end screen.
                        if (!gameOver) {
                            resetPositions();
                        } else {
                            playerSprite.visible = true;
                            computerSprite.visible = true;
                        }
                    }
                }
                updatePosition();
            } catch (Exception ex) {
                System.out.println("play ball hit : " + ex);
            }
        }

        /**
         * Mirror of flyTowardComputer for balls heading down the screen. The point ends once ballY
         * passes 205. It scores for the computer on a legal ball and for the player on the
         * computer's second fault, and it reads computerFaults in the comment and side-swap
         * stages.
         */
        public final void flyTowardPlayer() {
            try {
                if (ballY <= 205) {
                    moveBall();
                } else if (ballY > 205 || ballX < 0 || ballX > 175) {
                    bounceCount = 0;
                    ballInFlight = false;
                    // Clearing ballFromPlayer here keeps a stale flag from starting a computer
                    // swing while the next point is being staged.
                    ballFromPlayer = false;
                    ballSpeed = 5;
                    serveReady = false;
                    pointEndTicks++;
                    computerMoving = false;
                    ballSprite.visible = false;
                    if (pointEndTicks < 3) {
                        soundPlayer.vibrate();
                    }
                    if (pointEndTicks == 1 && !faultServe) {
                        computerRallyPoints++;
                    } else if (pointEndTicks == 1 && faultServe && computerFaults == 2) {
                        playerRallyPoints++;
                    }
                    if (pointEndTicks > 2 && pointEndTicks < 50) {
                        if ((strokeCount == 1) || (strokeCount == 2)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame((strokeCount == 1) ? 0 : 1);
                        } else if ((computerFaults == 1) || (computerFaults == 2)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame((computerFaults == 1) ? 5 : 6);
                        } else {
                            pointEndTicks = 50;
                        }
                    }
                    if (pointEndTicks > 50 && pointEndTicks < 100) {
                        commentSprite.visible = false;
                        if (computerFaults == 1) {
                            pointEndTicks = 100;
                        } else {
                            scoreboardShown = true;
                        }
                    }
                    if (pointEndTicks > 100 && pointEndTicks < 150) {
                        scoreboardShown = false;
                        if (playerRallyPoints >= 3 && computerRallyPoints >= 3 && (playerRallyPoints - computerRallyPoints) == 0) {
                            commentSprite.visible = true;
                            commentSprite.setFrame(2);
                        } else {
                            pointEndTicks = 150;
                        }
                    }
                    if (pointEndTicks > 150 && pointEndTicks < 200) {
                        if ((computerSets == 1 && computerGames >= 5 && reverseDiffY >= 2 && computerRallyPoints >= 3 && playerRallyPoints < computerRallyPoints)
                                || (playerSets == 1 && playerGames >= 5 && rallyDiffY >= 2 && playerRallyPoints >= 3 && computerRallyPoints < playerRallyPoints)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame(4);
                        } else if ((computerRallyPoints >= 3 && playerRallyPoints < computerRallyPoints)
                                || (playerRallyPoints >= 3 && computerRallyPoints < playerRallyPoints)) {
                            commentSprite.visible = true;
                            commentSprite.setFrame(3);
                        } else {
                            pointEndTicks = 200;
                        }
                    }
                    if (pointEndTicks > 200) {
                        scoreboardShown = false;
                        commentSprite.visible = false;
                        scoreboardShown = false;
                        playerServiceSprite.visible = false;
                        computerServiceSprite.visible = false;
                        playerSwingSprite.visible = false;
                        if (computerFaults != 1) {
                            computerDirection = (byte) (-computerDirection);
                            playerDirection = (byte) (-playerDirection);
                        }
                        if (computerFaults == 2) {
                            computerFaults = 0;
                        }
                        faultServe = false;
                        serveNext = true;
                        computerServeFlying = false;
                        computerShotFlying = false;
                        pointEndTicks = 0;
                        serveReady = true;
                        if (!gameOver) {
                            resetPositions();
                        } else {
                            computerSprite.visible = true;
                            playerSprite.visible = true;
                        }
                    }
                }
                updatePosition();
            } catch (Exception ex) {
                System.out.println("comp ball hit :" + ex);
            }
        }
    }

    /**
     * Loads every image and builds the sprites, then places them. resetBall runs first, so the
     * first flight is already worked out from the default start (150,152) to the default target
     * (74,74).
     */
    public TennisCanvas(AceMidlet midlet) throws Exception {
        this.midlet = midlet;
        try {
            resetBall();
            Image bannerImage = Image.createImage("/banner.png");
            bannerSprite = new Sprite(bannerImage);
            Image courtImage = Image.createImage("/court.png");
            courtSprite = new Sprite(courtImage);
            courtSprite.setPosition(0, 34);
            Image netImage = Image.createImage("/net.png");
            netSprite = new Sprite(netImage);
            netSprite.setPosition(6, 101);
            netSprite.setBox(70, 3, 26, 4, true);

            Image playerImage = Image.createImage("/player.png");
            playerSprite = new PlayerSprite(playerImage, 30, 43);

            Image playerSwingImage = Image.createImage("/player-swing.png");
            playerSwingSprite = new PlayerSprite(playerSwingImage, 49, 52);
            playerSwingSprite.visible = false;

            Image computerSwingImage = Image.createImage("/computer-swing.png");
            computerSwingSprite = new ComputerSprite(computerSwingImage, 29, 40);
            computerSwingSprite.visible = false;

            Image playerServiceImage = Image.createImage("/playerservice.png");
            playerServiceSprite = new PlayerSprite(playerServiceImage, 43, 55);
            playerServiceSprite.setFrame(1);
            Image computerImage = Image.createImage("/computer.png");
            computerSprite = new ComputerSprite(computerImage, 24, 32);
            Image computerServiceImage = Image.createImage("/computerservice.png");
            computerServiceSprite = new ComputerSprite(computerServiceImage, 22, 42);
            Image imageBall = Image.createImage("/ball.png");
            ballSprite = new BallSprite(imageBall, 4, 4);
            Image imageShadow = Image.createImage("/shadow.png");
            shadowSprite = new BallSprite(imageShadow, 4, 4);
            Image imageWinLose = Image.createImage("/winlose.png");
            winLoseSprite = new Sprite(imageWinLose, 93, 14);
            Image imagePointScore = Image.createImage("/score.png");
            playerPointsSprite = new Sprite(imagePointScore, 19, 14);
            computerPointsSprite = new Sprite(imagePointScore, 19, 14);
            Image imageComment = Image.createImage("/comment.png");
            commentSprite = new Sprite(imageComment, 141, 14);
            commentSprite.visible = false;
            Image imageAdvantage = Image.createImage("/advantage.png");
            advantageSprite = new Sprite(imageAdvantage);
            Image playerPhone = Image.createImage("/playerphone.png");
            phoneSprite = new Sprite(playerPhone);
            Image scoreSeparator = Image.createImage("/hyphen.png");
            hyphenSprite = new Sprite(scoreSeparator);
            Image scoreboardBg = Image.createImage("/scoreboard.png");
            scoreboardSprite = new Sprite(scoreboardBg);
            Image scoreText = Image.createImage("/sbtext.png");
            scoreTextSprite = new Sprite(scoreText);
            Image scorePoint = Image.createImage("/sbpoint.png");
            playerSetsSprite = new Sprite(scorePoint, 8, 11);
            playerGamesSprite = new Sprite(scorePoint, 8, 11);
            computerSetsSprite = new Sprite(scorePoint, 8, 11);
            computerGamesSprite = new Sprite(scorePoint, 8, 11);
            playerSpriteAlt = new PlayerSprite(playerImage, 30, 43);
            playerSpriteAlt.setPosition(30, 140);
            computerSpriteAlt = new ComputerSprite(computerImage, 24, 32);
            computerSpriteAlt.setPosition(118, 35);
        } catch (Exception ex) {
            System.out.println("Line : " + ex);
        }
        // These boxes are set after the images load, and the ball and service poses start hidden
        // so nothing appears until resetPositions stages a serve.
        computerSprite.setBox(0, 0, 24, 22, true);
        computerSwingSprite.setBox(0, 3, 29, 15, true);
        ballSprite.setBox(0, 0, 3, 3, true);
        ballSprite.visible = false;
        playerSprite.setFrame(0);
        computerSprite.setFrame(0);
        computerSprite.setFrame(1);
        ballSprite.setPosition(ballX, ballY);
        playerSprite.setPosition(playerX + 8, playerY + 15);
        computerSprite.setPosition(computerX, computerY);
        playerServiceSprite.setPosition(122, 150);
        playerSprite.visible = false;
        computerServiceSprite.visible = false;
        phoneSprite.setPosition(35, 86);
        playerPointsSprite.setPosition(50, 68);
        computerPointsSprite.setPosition(112, 68);
        commentSprite.setPosition(22, 86);
        hyphenSprite.setPosition(86, 73);
        winLoseSprite.setPosition(42, 87);
        scoreboardSprite.setPosition(37, 51);
        scoreTextSprite.setPosition(37, 52);
        playerSetsSprite.setPosition(85, 68);
        playerGamesSprite.setPosition(118, 68);
        computerSetsSprite.setPosition(85, 84);
        computerGamesSprite.setPosition(118, 84);
        // The sound player comes from a shared getInstance call and is only used for the hit sound
        // and vibration.
        soundPlayer = SoundPlayer.getInstance(midlet);
    }

    /**
     * Starts a new game thread on each call. If the midlet's pauseControl shows a match was left
     * for the menu, the thread starts paused and shows the continue prompt until a key is pressed.
     */
    public final void startGame() {
        if (midlet.pauseControl > 0) {
            paused = true;
        }
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Each pass applies the current action, asks for a repaint, which does the game logic and
     * drawing, and then sleeps for whatever is left of the 40 ms interval. Setting running to
     * false ends the loop after the current pass.
     */
    public final void run() {
        while (running) {
            if (!paused) {
                try {
                    frameStartMillis = System.currentTimeMillis();
                    switch (actionState) {
                        // Movement actions repeat every pass for as long as the key is held,
                        // because only keyReleased sets actionState back to 0.
                        case 1:
                            playerSprite.moveLeft();
                            break;
                        case 2:
                            playerSprite.moveRight();
                            break;
                        case 3:
                            playerSprite.moveUp();
                            break;
                        case 4:
                            playerSprite.moveDown();
                            break;
                        // A fire press is handled once and cleared straight away. Clearing the
                        // serving flags freezes powerLevel at its current value for serve(). If
                        // the player is waiting to serve, a serve is requested; otherwise a swing
                        // starts when the ball is within 30 pixels vertically.
                        case 5:
                            actionState = 0;
                            playerServingLeft = false;
                            playerServingRight = false;
                            swingAngle = 0;
                            swingOffset = 0;
                            // Puts the ball sprite back at ballX and ballY, dropping the bob
                            // offset that the toss animation in paint added.
                            if (serveDirection == 1 && playerDirection == -1) {
                                ballSprite.setPosition(ballX, ballY);
                            }
                            if (serveDirection == 1 && playerDirection == 1) {
                                ballSprite.setPosition(ballX, ballY);
                            }
                            if (serveWaiting && serveDirection == 1) {
                                serveWaiting = false;
                                serveRequested = true;
                            }
                            if (!serveNext && Math.abs(playerY - ballY) < 30) {
                                playerSwingAnimating = true;
                            }
                            break;
                        default:
                            break;
                    }
                    // repaint only queues a paint, so the game logic in paint runs on the event
                    // thread, not on this one.
                    repaint();
                    frameEndMillis = System.currentTimeMillis();
                    // Example: if a frame took 15 ms, the thread sleeps 25. If a frame took longer
                    // than 40 ms the argument is negative, sleep throws IllegalArgumentException,
                    // and the catch below absorbs it so the loop goes on.
                    Thread.sleep(frameIntervalMillis - (frameEndMillis - frameStartMillis));
                } catch (Exception ex) {
                    System.out.println("test : " + ex);
                }
            }
        }
    }

    /**
     * Any key while paused only unpauses. After a match, the first key hides the win or lose
     * image, which uncovers the play-again prompt drawn in paint. Only then does the left soft key
     * restart the match; the right soft key leaves for the menu at any time.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            paused = false;
            return;
        }
        if (matchOver && !scoreboardShown && !commentSprite.visible && winLoseSprite.visible) {
            winLoseSprite.visible = false;
        } else if ((keyCode == -6) && matchOver) { // left soft key: play another game
            // A restart resets sets and all directions to 1, so the player serves from the right.
            // winLoseSprite is made visible again so it can show at the end of the next match.
            computerSets = 0;
            playerSets = 0;
            serveDirection = 1;
            playerDirection = 1;
            computerDirection = 1;
            gameOver = false;
            winLoseSprite.visible = true;
            resetPositions();
            midlet.pauseControl = 0;
            matchOver = false;
        } else if (keyCode == -7) { // right soft key: back to the menu
            handleMenuKey(keyCode);
            return;
        }
        // The select key or 5 skips the current end-of-point stage. Each assignment lands exactly
        // on a boundary (50, 100, 150 or 200) that the later strict tests reject, so one press
        // skips exactly one stage.
        if ((keyCode == -5) || (keyCode == KEY_NUM5)) {
            if ((scoreboardShown || commentSprite.visible) && pointEndTicks > 1 && pointEndTicks < 50) {
                pointEndTicks = 50;
            }
            if ((scoreboardShown || commentSprite.visible) && pointEndTicks > 50 && pointEndTicks < 100) {
                pointEndTicks = 100;
            }
            if ((scoreboardShown || commentSprite.visible) && pointEndTicks > 100 && pointEndTicks < 150) {
                pointEndTicks = 150;
            }
            if ((scoreboardShown || commentSprite.visible) && pointEndTicks > 150 && pointEndTicks < 200) {
                pointEndTicks = 200;
            }
        }
        // Movement is ignored while the computer is in its service pose. Fire needs both a
        // released key (inputReady) and a point that is not winding down (serveReady).
        if (!matchOver) {
            switch (getGameAction(keyCode)) {
                case UP:
                    if (!computerServiceSprite.visible) {
                        actionState = 3;
                    }
                    break;
                case LEFT:
                    if (!computerServiceSprite.visible) {
                        actionState = 1;
                    }
                    break;
                case RIGHT:
                    if (!computerServiceSprite.visible) {
                        actionState = 2;
                    }
                    break;
                case DOWN:
                    if (!computerServiceSprite.visible) {
                        actionState = 4;
                    }
                    break;
                case FIRE:
                    if (inputReady && serveReady) {
                        inputReady = false;
                        actionState = 5;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only direction keys are passed on when held, so holding fire or select cannot serve, swing
     * or skip stages more than once.
     */
    public final void keyRepeated(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
                keyPressed(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * actionState -1 (service pose) and 5 (a fire not yet handled) survive a release. The step and
     * move counters are zeroed so the next walk starts its frame cycle from the beginning.
     */
    public final void keyReleased(int keyCode) {
        if (!playerSwingAnimating) {
            inputReady = true;
        }
        // A shot (5) stays set until the game thread plays it, so a quick tap is not lost.
        if (actionState != -1 && actionState != 5) {
            actionState = 0;
        }
        playerStepTicks = 0;
        moveTicks = 0;
    }

    /**
     * Returns the sine of whole degrees, with 16384 meaning 1.0, by folding any angle into 0 to 90
     * of the table. For example, -135 becomes 225, which is in the third quarter, so the result is
     * -sinTable[45] = -11585. An input of 360 reaches the last branch and returns -sinTable[0],
     * which is 0.
     */
    public final int sin(int degrees) {
        int workingDegrees = degrees;
        if (workingDegrees < 0) {
            workingDegrees = workingDegrees % 360 + 360;
        } else if (workingDegrees > 360) {
            workingDegrees = workingDegrees % 360;
        }
        if (workingDegrees < 91) {
            return sinTable[workingDegrees];
        } else if (workingDegrees < 181) {
            return sinTable[180 - workingDegrees];
        } else if (workingDegrees < 271) {
            return -sinTable[workingDegrees - 180];
        } else {
            return -sinTable[360 - workingDegrees];
        }
    }

    /**
     * Uses cos(x) = sin(90 - x). Negative results such as 90 - 225 = -135 are folded by sin.
     */
    public final int cos(int degrees) {
        return sin(90 - degrees);
    }

    /**
     * Returns the flight length as a plain integer. The delta along the axis nearer the path is
     * divided by that axis's sine or cosine, and shifting by 14 cancels the 16384 scale. Using the
     * nearer axis keeps the divisor at least sin 45 (11585), so steep angles never divide by a
     * small number.
     */
    public final int computeDistance(int startX, int startY, int endX, int endY, int angle) {
        int interval = 14;
        // Quadrants 0 and 2 are the angles within 45 degrees of horizontal. Example: 225 gives
        // (270 % 360) / 90 = 3, so the y delta is used: |(-78 << 14) / -11585| = 110 for the
        // default serve from (150,152) to (74,74).
        int quadrant = ((angle + 45) % 360 / 90);
        if (quadrant == 0 || quadrant == 2) {
            return Math.abs((((endX - startX) << interval)) / sin(90 - angle));
        } else {
            return Math.abs((((endY - startY) << interval)) / sin(angle));
        }
    }

    /**
     * Returns a whole-degree direction from 0 to 359 in screen coordinates. The smaller-to-larger
     * delta ratio, with 1024 meaning 1.0, is matched against tanTable, then the result is mirrored
     * into the right quadrant. If start and end coincide, both deltas are 0 and the division
     * throws ArithmeticException, which resetBall's catch absorbs.
     */
    public final int computeAngle(int startX, int startY, int endX, int endY) {
        int dx = Math.abs(endX - startX);
        int dy = Math.abs(endY - startY);
        int shift = 10;
        int ratio = (dx >= dy) ? ((dy << shift) / dx) : ((dx << shift) / dy);
        int step = 0;
        switch (ratio) {
            case 0:
                step = 0;
                break;
            case 1024:
                step = 45;
                break;
            default:
                // Each seed is the table index whose entry equals the lower bound of its band
                // (tanTable[10] = 181, [19] = 353, [28] = 544, [37] = 772). The linear search then
                // runs at most about nine steps.
                if (ratio < 181) {
                    step = 1;
                } else if (ratio < 353) {
                    step = 10;
                } else if (ratio < 544) {
                    step = 19;
                } else if (ratio < 772) {
                    step = 28;
                } else {
                    step = 37;
                }
                // Stops at the first entry at or above the ratio, so the angle rounds up. Example:
                // dx 76 and dy 78 give ratio 77824 / 78 = 997, and the search walks from 37 to 45,
                // where 1024 is the first entry at or above 997.
                while (ratio > tanTable[step]) {
                    step++;
                }
                break;
        }
        // The search angle is measured from the longer axis, so when dy is larger it is taken from
        // 90. In the example, 90 - 45 = 45, then 180 - 45 = 135 because the end is to the left,
        // then 360 - 135 = 225 because it is higher on screen.
        int pathAngle = (dx >= dy) ? step : (90 - step);
        if (endX < startX) {
            pathAngle = 180 - pathAngle;
        }
        if (endY < startY) {
            pathAngle = 360 - pathAngle;
        }
        return pathAngle;
    }

    /**
     * Advances the ball one step along its arc. The ground point moves flightStep along
     * launchAngle from ballStart. Meanwhile p runs from 180 to 360 over the flight, so sin(p) is
     * negative and the ball is lifted by up to arcHeight, with the peak at the midpoint where p is
     * 270.
     */
    private void moveBall() {
        try {
            int p;
            int q;
            int scale = 14;
            if (ballInFlight) {
                if (flightStep < flightLength) {
                    flightStep += ballSpeed;
                    // Example for the default serve after one step (flightStep 5, angle 225):
                    // cos(225) is -11585, so 5 * -11585 >> 14 is -4 (the arithmetic shift rounds
                    // down), and both arcX and arcY move 4 pixels toward the target, to 146 and
                    // 148.
                    arcX = ballStartX + ((flightStep * cos(launchAngle)) >> scale);
                    arcY = ballStartY + ((flightStep * sin(launchAngle)) >> scale);
                    // In the same example p = 180 + 900 / 110 = 188 and q = -2280, so arcOffset is
                    // 25 * -2280 >> 14 = -4. The ball is drawn at y 144 and the shadow at
                    // (147,147), offset by a third of the lift.
                    p = 180 + flightStep * 180 / flightLength;
                    q = sin(p);
                    arcOffset = (arcHeight * q) >> scale;
                    ballY = arcY + arcOffset;
                    ballX = arcX;
                    shadowX = arcX - arcOffset / 3;
                    shadowY = arcY + arcOffset / 3;
                } else {
                    ballStartX = ballX;
                    ballStartY = ballY;
                    flightStep = 0;
                    flightLength = (flightLength << 8) / 100;
                    if (faultServe) {
                        flightLength = (flightLength << 5) / 100;
                        bounceCount++;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("ballmove error : " + ex);
        }
    }

    /**
     * Must follow any change to ballStart or target. It restarts the step count, recomputes angle
     * and length, and sets the arc height to a quarter of the length (a fifth once a fault ball
     * has bounced), never above 25. In the default example, 110 / 4 = 27 is capped to 25.
     */
    private void resetBall() {
        try {
            flightStep = 0;
            launchAngle = computeAngle(ballStartX, ballStartY, targetX, targetY);
            flightLength = computeDistance(ballStartX, ballStartY, targetX, targetY, launchAngle);
            arcHeight = flightLength / 4;
            if (bounceCount >= 1) {
                arcHeight = (flightLength / 5);
            }
            if (arcHeight > 25) {
                arcHeight = 25;
            }
        } catch (Exception ex) {
            System.out.println("reset :" + ex);
        }
    }

    /**
     * Called for every repaint, both from run and from the serviceRepaints calls in the sprite
     * methods. It runs one full game step (scoring, serve launch, hits, flight, animations) and
     * then draws the court back to front.
     */
    public final void paint(Graphics g) {
        try {
            g.setColor(0x00000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Centres a 176 by 208 play area on a larger screen and clips to it. All coordinates
            // below assume that area.
            g.translate((getWidth() - 176) / 2, (getHeight() - 208) / 2);
            g.setClip(0, 0, 176, 208);
            // The differences are taken once, before the win checks, so every check in this pass
            // sees the scores as they were when the frame began.
            rallyDiffX = (playerRallyPoints - computerRallyPoints);
            rallyDiffY = (playerGames - computerGames);
            reverseDiffX = (computerRallyPoints - playerRallyPoints);
            reverseDiffY = (computerGames - playerGames);
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 0, 0);
            // Advantage shows when a side has at least 4 points and leads by exactly one. The
            // advantage sprite then replaces that side's point digit at the digit's position.
            if (computerRallyPoints >= 4 && playerRallyPoints < computerRallyPoints && reverseDiffX == 1) {
                computerPointsSprite.visible = false;
                advantageSprite.visible = true;
                advantageSprite.setPosition(112, 68);
            } else if (playerRallyPoints >= 4 && computerRallyPoints < playerRallyPoints && rallyDiffX == 1) {
                playerPointsSprite.visible = false;
                computerPointsSprite.visible = true;
                advantageSprite.visible = true;
                advantageSprite.setPosition(50, 68);
            } else {
                advantageSprite.visible = false;
                playerPointsSprite.visible = true;
                computerPointsSprite.visible = true;
            }
            // A game goes to the side with at least 4 points and a lead of 2 or more. Points
            // reset, the serve passes to the other side, and the winner's side flag is flipped.
            if (computerRallyPoints >= 4 && reverseDiffX >= 2) {
                computerRallyPoints = 0;
                playerRallyPoints = 0;
                computerGames++;
                serveDirection = (byte) (-serveDirection);
                computerDirection = (byte) (-computerDirection);
            }
            // A set needs at least 6 games and a 2-game lead. Because reverseDiffY was taken
            // before any game won in this same pass, a set decided by such a game is only awarded
            // on the next paint.
            if (computerGames >= 6 && reverseDiffY >= 2) {
                computerGames = 0;
                playerGames = 0;
                computerSets++;
                computerDirection = (byte) (-computerDirection);
            }
            // Two sets end the match. The ball and the computer's poses are hidden, and win/lose
            // frame 1 is chosen.
            if (computerSets >= 2) {
                matchOver = true;
                gameOver = true;
                computerMoving = false;
                actionState = 0;
                ballSprite.visible = false;
                computerSwingSprite.visible = false;
                computerServiceSprite.visible = false;
                computerSprite.visible = true;
                winLoseSprite.setFrame(1);
            }
            if (playerRallyPoints >= 4 && rallyDiffX >= 2) {
                playerRallyPoints = 0;
                computerRallyPoints = 0;
                playerGames++;
                serveDirection = (byte) (-serveDirection);
                playerDirection = (byte) (-playerDirection);
            }
            if (playerGames >= 6 && rallyDiffY >= 2) {
                playerGames = 0;
                computerGames = 0;
                playerSets++;
                playerDirection = (byte) (-playerDirection);
            }
            if (playerSets >= 2) {
                matchOver = true;
                gameOver = true;
                computerMoving = false;
                actionState = 0;
                ballSprite.visible = false;
                playerServiceSprite.visible = false;
                playerSwingSprite.visible = false;
                playerSprite.visible = true;
                winLoseSprite.setFrame(0);
            }
            // The serve runs here, inside paint, so its sleeps and nested serviceRepaints calls
            // happen within this paint call.
            if (serveRequested) {
                serveRequested = false;
                ballSprite.visible = false;
                switch (serveDirection) {
                    case -1:
                        computerSprite.serve();
                        break;
                    case 1:
                        playerSprite.serve();
                        break;
                    default:
                        break;
                }
            }
            // The computer returns when its swing box touches the visible ball and ballReady
            // allows it. The return is aimed at a random depth band from y 140 to 190, toward the
            // side away from the player.
            if (computerSwingSprite.collidesWith(ballSprite) && ballSprite.visible && computerSwingSprite.visible && ballReady) {
                ballReady = false;
                // A computer return clears the player's fault count, so a later fault starts again
                // as a first fault.
                playerFaults = 0;
                if (strokeCount < 4) {
                    strokeCount++;
                }
                ballSprite.updatePosition();
                computerMoving = false;
                playerServeFlying = false;
                playerShotFlying = false;
                // The ball is nudged 2 pixels down before it becomes the new flight start.
                ballY += 2;
                playerTargetIndex = Math.abs(playerRandom.nextInt()) % 6;
                switch (playerTargetIndex) {
                    case 0:
                        // Example for index 2: with playerX 40 the player's centre is at 55, left
                        // of 90, so the target is 90 to 119 at y 160; otherwise it is 60 to 89.
                        // Higher indexes widen the range and move it deeper.
                        if (playerX + 15 < 90) {
                            targetX = 90 + Math.abs(playerRandom.nextInt()) % (100 - 90);
                        } else {
                            targetX = 80 + Math.abs(playerRandom.nextInt()) % (90 - 80);
                        }
                        targetY = 140;
                        break;
                    case 1:
                        if (playerX + 15 < 90) {
                            targetX = 90 + Math.abs(playerRandom.nextInt()) % (110 - 90);
                        } else {
                            targetX = 70 + Math.abs(playerRandom.nextInt()) % (90 - 70);
                        }
                        targetY = 150;
                        break;
                    case 2:
                        if (playerX + 15 < 90) {
                            targetX = 90 + Math.abs(playerRandom.nextInt()) % (120 - 90);
                        } else {
                            targetX = 60 + Math.abs(playerRandom.nextInt()) % (90 - 60);
                        }
                        targetY = 160;
                        break;
                    case 3:
                        if (playerX + 15 < 90) {
                            targetX = 90 + Math.abs(playerRandom.nextInt()) % (130 - 90);
                        } else {
                            targetX = 50 + Math.abs(playerRandom.nextInt()) % (90 - 50);
                        }
                        targetY = 170;
                        break;
                    case 4:
                        if (playerX + 15 < 90) {
                            targetX = 90 + Math.abs(playerRandom.nextInt()) % (140 - 90);
                        } else {
                            targetX = 40 + Math.abs(playerRandom.nextInt()) % (90 - 40);
                        }
                        targetY = 180;
                        break;
                    case 5:
                        if (playerX + 15 < 90) {
                            targetX = 90 + Math.abs(playerRandom.nextInt()) % (150 - 90);
                        } else {
                            targetX = 30 + Math.abs(playerRandom.nextInt()) % (90 - 30);
                        }
                        targetY = 190;
                        break;
                    default:
                        break;
                }
                ballStartX = ballX;
                ballStartY = ballY;
                ballSpeed = 5;
                resetBall();
                soundPlayer.playHit();
                // Sets computerShotFlying, so flyTowardPlayer drives the ball from the next frame
                // on.
                requestHit();
            }
            // The player's swing box is set again on every paint before the contact test.
            playerSwingSprite.setBox(0, 15, 40, 20, true);
            // The player returns whenever the visible swing pose touches the ball; there is no
            // once-per-shot gate. The return sets ballReady, so the computer may answer it, starts
            // the computer chasing, and aims at a band from y 75 up to y 50.
            if (playerSwingSprite.collidesWith(ballSprite) && ballSprite.visible && playerSwingSprite.visible) {
                computerFaults = 0;
                if (strokeCount < 4) {
                    strokeCount++;
                }
                ballFromPlayer = true;
                ballReady = true;
                ballSprite.updatePosition();
                computerMoving = true;
                computerServeFlying = false;
                computerShotFlying = false;
                shotKind = Math.abs(playerRandom.nextInt()) % 2;
                // Lifts the ball 15 pixels before it becomes the new flight start.
                ballY -= 15;
                playerShotIndex = Math.abs(playerRandom.nextInt()) % 6;
                switch (playerShotIndex) {
                    case 0:
                        // The player's centre is playerX + 15. If it is left of the ball, the shot
                        // aims at 85 or more; otherwise it aims left of 85. Cases 4 and 5 use the
                        // same band.
                        if ((playerX + 15) < ballX) {
                            targetX = 85 + Math.abs(playerRandom.nextInt()) % (90 - 85);
                        } else {
                            targetX = 80 + Math.abs(playerRandom.nextInt()) % (85 - 80);
                        }
                        targetY = 75;
                        break;
                    case 1:
                        if ((playerX + 15) < ballX) {
                            targetX = 85 + Math.abs(playerRandom.nextInt()) % (100 - 85);
                        } else {
                            targetX = 70 + Math.abs(playerRandom.nextInt()) % (85 - 70);
                        }
                        targetY = 70;
                        break;
                    case 2:
                        if ((playerX + 15) < ballX) {
                            targetX = 85 + Math.abs(playerRandom.nextInt()) % (110 - 85);
                        } else {
                            targetX = 60 + Math.abs(playerRandom.nextInt()) % (85 - 60);
                        }
                        targetY = 65;
                        break;
                    case 3:
                        if ((playerX + 15) < ballX) {
                            targetX = 85 + Math.abs(playerRandom.nextInt()) % (120 - 85);
                        } else {
                            targetX = 50 + Math.abs(playerRandom.nextInt()) % (85 - 50);
                        }
                        targetY = 60;
                        break;
                    case 4:
                        if ((playerX + 15) < ballX) {
                            targetX = 85 + Math.abs(playerRandom.nextInt()) % (130 - 85);
                        } else {
                            targetX = 40 + Math.abs(playerRandom.nextInt()) % (85 - 40);
                        }
                        targetY = 50;
                        break;
                    case 5:
                        if ((playerX + 15) < ballX) {
                            targetX = 85 + Math.abs(playerRandom.nextInt()) % (130 - 85);
                        } else {
                            targetX = 40 + Math.abs(playerRandom.nextInt()) % (85 - 40);
                        }
                        targetY = 50;
                        break;
                    default:
                        break;
                }
                ballStartX = ballX;
                ballStartY = ballY;
                resetBall();
                soundPlayer.playHit();
                requestSwing();
            } else if (ballY > 205) {
                serveWaiting = true;
            }
            // A player fault meeting the net is sent 20 pixels sideways toward the centre, to land
            // at y 111 at speed 2. The flag is cleared so this happens only once per fault.
            if (playerHitPending && netSprite.collidesWith(ballSprite)) {
                playerHitPending = false;
                ballStartX = ballX;
                ballStartY = ballY;
                if (playerDirection == 1) {
                    targetX = ballX - 20;
                    targetY = 111;
                } else if (playerDirection == -1) {
                    targetX = ballX + 20;
                    targetY = 111;
                }
                ballSpeed = 2;
                resetBall();
                computerMoving = false;
            }
            // On a player serve, more than two fault bounces force the ball to y -10. That is
            // below 5, so flyTowardComputer ends the point on its next call.
            if ((serveDirection == 1) && (bounceCount > 2)) {
                ballInFlight = false;
                ballY = -10;
            }
            // Computer fault at the net: the same redirect, landing at y 101 instead.
            if (computerHitPending && netSprite.collidesWith(ballSprite)) {
                computerHitPending = false;
                ballStartX = ballX;
                ballStartY = ballY;
                if (computerDirection == 1) {
                    targetX = ballX - 20;
                    targetY = 101;
                } else if (computerDirection == -1) {
                    targetX = ballX + 20;
                    targetY = 101;
                }
                ballSpeed = 2;
                resetBall();
            }
            // On a computer serve, the ball is placed 10 pixels below the canvas height so
            // flyTowardPlayer's bottom test ends the point.
            if ((serveDirection == -1) && (bounceCount > 2)) {
                ballInFlight = false;
                ballY = getHeight() + 10;
            }
            // The chase runs before this frame's ball move, so the computer follows the ball
            // position from the previous frame.
            if (computerMoving) {
                computerSprite.chaseBall();
            }
            if (computerServeFlying) {
                ballSprite.flyTowardPlayer();
            }
            if (computerShotFlying) {
                ballSprite.flyTowardPlayer();
            }
            if (playerServeFlying) {
                ballSprite.flyTowardComputer();
            }
            if (playerShotFlying) {
                ballSprite.flyTowardComputer();
            }
            // Points above 3 leave the digit frame unchanged, because the advantage sprite or a
            // game reset takes over. Games map frames 0 to 9 and sets 0 to 3.
            switch (playerRallyPoints) {
                case 0:
                    playerPointsSprite.setFrame(0);
                    break;
                case 1:
                    playerPointsSprite.setFrame(1);
                    break;
                case 2:
                    playerPointsSprite.setFrame(2);
                    break;
                case 3:
                    playerPointsSprite.setFrame(3);
                    break;
                default:
                    break;
            }
            switch (playerGames) {
                case 0:
                    playerGamesSprite.setFrame(0);
                    break;
                case 1:
                    playerGamesSprite.setFrame(1);
                    break;
                case 2:
                    playerGamesSprite.setFrame(2);
                    break;
                case 3:
                    playerGamesSprite.setFrame(3);
                    break;
                case 4:
                    playerGamesSprite.setFrame(4);
                    break;
                case 5:
                    playerGamesSprite.setFrame(5);
                    break;
                case 6:
                    playerGamesSprite.setFrame(6);
                    break;
                case 7:
                    playerGamesSprite.setFrame(7);
                    break;
                case 8:
                    playerGamesSprite.setFrame(8);
                    break;
                case 9:
                    playerGamesSprite.setFrame(9);
                    break;
                default:
                    break;
            }
            switch (playerSets) {
                case 0:
                    playerSetsSprite.setFrame(0);
                    break;
                case 1:
                    playerSetsSprite.setFrame(1);
                    break;
                case 2:
                    playerSetsSprite.setFrame(2);
                    break;
                case 3:
                    playerSetsSprite.setFrame(3);
                    break;
                default:
                    break;
            }
            switch (computerRallyPoints) {
                case 0:
                    computerPointsSprite.setFrame(0);
                    break;
                case 1:
                    computerPointsSprite.setFrame(1);
                    break;
                case 2:
                    computerPointsSprite.setFrame(2);
                    break;
                case 3:
                    computerPointsSprite.setFrame(3);
                    break;
                default:
                    break;
            }
            switch (computerGames) {
                case 0:
                    computerGamesSprite.setFrame(0);
                    break;
                case 1:
                    computerGamesSprite.setFrame(1);
                    break;
                case 2:
                    computerGamesSprite.setFrame(2);
                    break;
                case 3:
                    computerGamesSprite.setFrame(3);
                    break;
                case 4:
                    computerGamesSprite.setFrame(4);
                    break;
                case 5:
                    computerGamesSprite.setFrame(5);
                    break;
                case 6:
                    computerGamesSprite.setFrame(6);
                    break;
                case 7:
                    computerGamesSprite.setFrame(7);
                    break;
                case 8:
                    computerGamesSprite.setFrame(8);
                    break;
                case 9:
                    computerGamesSprite.setFrame(9);
                    break;
                default:
                    break;
            }
            switch (computerSets) {
                case 0:
                    computerSetsSprite.setFrame(0);
                    break;
                case 1:
                    computerSetsSprite.setFrame(1);
                    break;
                case 2:
                    computerSetsSprite.setFrame(2);
                    break;
                case 3:
                    computerSetsSprite.setFrame(3);
                    break;
                default:
                    break;
            }
            // actionState -1 marks the player as staged to serve, so the service pose is shown
            // instead of the rally sprite on every paint until the serve.
            if (actionState == -1) {
                playerServiceSprite.visible = true;
                playerSprite.visible = false;
            }
            // While a side is lining up its serve, the ball bobs (swingAngle steps 15 over 0 to
            // 180) and the power rises and falls (wobbleAngle steps 6 over 0 to 180). Clearing the
            // serving flag freezes whatever powerLevel was reached.
            if (!matchOver) {
                if (playerServingLeft) {
                    ballSprite.visible = true;
                    swingAngle = (swingAngle < 180) ? (swingAngle + 15) : 0;
                    if (swingAngle > 160) {
                        playerServiceSprite.setFrame(1);
                    } else if (swingAngle < 20) {
                        playerServiceSprite.setFrame(2);
                    }
                    // The bob offset moves the ball down from y 180 at the toss x, and the service
                    // frame switches near the top and bottom of the cycle.
                    swingOffset = (10 + 6) * TrigLookup.sin(swingAngle) / 10000;
                    ballSprite.setPosition(playerBatX, 180 + swingOffset);
                    wobbleAngle = (wobbleAngle < 180) ? (wobbleAngle + 6) : 0;
                    powerLevel = (10 + 14) * TrigLookup.sin(wobbleAngle) / 10000;
                    serviceRepaints();
                } else if (playerServingRight) {
                    ballSprite.visible = true;
                    swingAngle = (swingAngle < 180) ? (swingAngle + 15) : 0;
                    if (swingAngle > 160) {
                        playerServiceSprite.setFrame(1);
                    } else if (swingAngle < 20) {
                        playerServiceSprite.setFrame(2);
                    }
                    swingOffset = (10 + 6) * TrigLookup.sin(swingAngle) / 10000;
                    ballSprite.setPosition(playerBatX, 180 + swingOffset);
                    wobbleAngle = (wobbleAngle < 180) ? (wobbleAngle + 6) : 0;
                    powerLevel = (10 + 14) * TrigLookup.sin(wobbleAngle) / 10000;
                    serviceRepaints();
                } else if (computerServingLeft) {
                    ballSprite.visible = true;
                    swingAngle = (swingAngle < 180) ? (swingAngle + 15) : 0;
                    if (swingAngle > 160) {
                        computerServiceSprite.setFrame(1);
                    } else if (swingAngle < 20) {
                        computerServiceSprite.setFrame(0);
                    }
                    swingOffset = (10 + 6) * TrigLookup.sin(swingAngle) / 10000;
                    ballSprite.setPosition(44, 31 + swingOffset);
                    wobbleAngle = (wobbleAngle < 180) ? (wobbleAngle + 6) : 0;
                    powerLevel = (10 + 14) * TrigLookup.sin(wobbleAngle) / 10000;
                    serviceRepaints();
                } else if (computerServingRight) {
                    ballSprite.visible = true;
                    swingAngle = (swingAngle < 180) ? (swingAngle + 15) : 0;
                    if (swingAngle > 160) {
                        computerServiceSprite.setFrame(1);
                    } else if (swingAngle < 20) {
                        computerServiceSprite.setFrame(0);
                    }
                    swingOffset = (10 + 6) * TrigLookup.sin(swingAngle) / 10000;
                    ballSprite.setPosition(129, 31 + swingOffset);
                    wobbleAngle = (wobbleAngle < 180) ? (wobbleAngle + 6) : 0;
                    powerLevel = (10 + 14) * TrigLookup.sin(wobbleAngle) / 10000;
                    serviceRepaints();
                }
            }
            // The computer serves by itself after its countdown. Once swingTicks passes 35, that
            // is on the 36th paint, its power is frozen, the ball is placed at its side's toss
            // point, and a serve is requested.
            if (!matchOver) {
                if (serveCountdown) {
                    if (serveDirection == -1) {
                        swingTicks++;
                        if (swingTicks > 35) {
                            computerServingLeft = false;
                            computerServingRight = false;
                            ballSprite.visible = false;
                            swingAngle = 0;
                            swingOffset = 0;
                            if (serveDirection == -1 && computerDirection == -1) {
                                ballSprite.setPosition(24, 10);
                            }
                            if (serveDirection == -1 && computerDirection == 1) {
                                ballSprite.setPosition(140, 10);
                            }
                            serveRequested = true;
                            inputReady = false;
                            serveWaiting = false;
                            // inputReady is cleared and then set again unless a player swing is
                            // still running, so a leftover swing keeps fire blocked until it
                            // finishes.
                            if (!playerSwingAnimating) {
                                inputReady = true;
                            }
                            swingTicks = 0;
                            serveCountdown = false;
                        }
                    }
                }
            }
            // Idle bounce while the computer is not chasing. The timer counts up to 20 on frame 0
            // and back down to 0 on frame 1, so each frame stays for 20 paints.
            if (!computerMoving) {
                if (computerIdleFrame == 0) {
                    computerSprite.setFrame(0);
                    computerSpriteAlt.setFrame(1);
                    computerIdleTimer++;
                    if (computerIdleTimer == 20) {
                        computerIdleFrame = 1;
                    }
                } else if (computerIdleFrame == 1) {
                    computerSprite.setFrame(1);
                    computerSpriteAlt.setFrame(0);
                    computerIdleTimer--;
                    if (computerIdleTimer == 0) {
                        computerIdleFrame = 0;
                    }
                }
            }
            // The same 20-paint idle toggle for the player, shown only while no key action is
            // active.
            if (actionState == 0) {
                if (playerIdleFrame == 0) {
                    playerSprite.setFrame(0);
                    playerSpriteAlt.setFrame(1);
                    playerIdleTimer++;
                    if (playerIdleTimer == 20) {
                        playerIdleFrame = 1;
                    }
                } else if (playerIdleFrame == 1) {
                    playerSprite.setFrame(1);
                    playerSpriteAlt.setFrame(0);
                    playerIdleTimer--;
                    if (playerIdleTimer == 0) {
                        playerIdleFrame = 0;
                    }
                }
            }
            // The player swing. On its first paint it chooses a forehand or backhand from the
            // ball's side of the player's centre (playerX + 15). The frame then changes every 2
            // paints, and the swing ends after 20 paints for mode 1 or 16 for mode 2.
            if (playerSwingAnimating) {
                actionState = 0;
                swingFrameCount++;
                if (playerSwingStart) {
                    playerSwingStart = false;
                    // A ball at or right of the centre picks mode 2 (frames 9 to 15); a ball to
                    // the left picks mode 1 (frames 0 to 8).
                    if (ballX >= playerX + 15) {
                        playerSwingMode = 2;
                    } else if (ballX < playerX + 15) {
                        playerSwingMode = 1;
                    }
                }
                playerSprite.visible = false;
                playerServiceSprite.visible = false;
                playerSwingSprite.setPosition(playerX + 3, playerY + 8);
                switch (playerSwingMode) {
                    case 1:
                        playerSwingSprite.visible = true;
                        if (swingFrameCount < 2) {
                            playerSwingSprite.setFrame(0);
                            serviceRepaints();
                        } else if (swingFrameCount < 4) {
                            playerSwingSprite.setFrame(1);
                            serviceRepaints();
                        } else if (swingFrameCount < 6) {
                            playerSwingSprite.setFrame(2);
                            serviceRepaints();
                        } else if (swingFrameCount < 8) {
                            playerSwingSprite.setFrame(3);
                            serviceRepaints();
                        } else if (swingFrameCount < 10) {
                            playerSwingSprite.setFrame(4);
                            serviceRepaints();
                        } else if (swingFrameCount < 12) {
                            playerSwingSprite.setFrame(5);
                            serviceRepaints();
                        } else if (swingFrameCount < 14) {
                            playerSwingSprite.setFrame(6);
                            serviceRepaints();
                        } else if (swingFrameCount < 16) {
                            playerSwingSprite.setFrame(7);
                            serviceRepaints();
                        } else if (swingFrameCount < 18) {
                            playerSwingSprite.setFrame(8);
                            serviceRepaints();
                        }
                        if (swingFrameCount > 19) {
                            playerSwingSprite.visible = false;
                            playerSprite.visible = true;
                            serviceRepaints();
                            playerSwingAnimating = false;
                            swingFrameCount = 0;
                            playerSwingStart = true;
                            playerSwingMode = 0;
                            // The end of the swing sets inputReady back, which allows the next
                            // fire press even if the key was released during the swing.
                            inputReady = true;
                        }
                        break;
                    case 2:
                        playerSwingSprite.visible = true;
                        if (swingFrameCount < 2) {
                            playerSwingSprite.setFrame(9);
                            serviceRepaints();
                        } else if (swingFrameCount < 4) {
                            playerSwingSprite.setFrame(10);
                            serviceRepaints();
                        } else if (swingFrameCount < 6) {
                            playerSwingSprite.setFrame(11);
                            serviceRepaints();
                        } else if (swingFrameCount < 8) {
                            playerSwingSprite.setFrame(12);
                            serviceRepaints();
                        } else if (swingFrameCount < 10) {
                            playerSwingSprite.setFrame(13);
                            serviceRepaints();
                        } else if (swingFrameCount < 12) {
                            playerSwingSprite.setFrame(14);
                            serviceRepaints();
                        } else if (swingFrameCount < 14) {
                            playerSwingSprite.setFrame(15);
                            serviceRepaints();
                        }
                        if (swingFrameCount > 15) {
                            playerSwingSprite.visible = false;
                            playerSprite.visible = true;
                            serviceRepaints();
                            playerSwingAnimating = false;
                            swingFrameCount = 0;
                            playerSwingStart = true;
                            playerSwingMode = 0;
                            inputReady = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // The computer's body touching a ball the player sent starts its swing animation. The
            // actual return is decided by the swing-box collision earlier in this pass.
            if (computerSprite.collidesWith(ballSprite) && ballFromPlayer && computerSprite.visible) {
                swingPlaying = true;
            }
            if (swingPlaying && ballFromPlayer) {
                swingFrame++;
                if (swingStart) {
                    swingStart = false;
                    // A ball at or right of computerX + 10 picks mode 1 (frames 0 to 6), and one
                    // to the left picks mode 2 (frames 8 to 14). Mode 1 clears itself on its last
                    // frame, so no further frame is set before the swing ends.
                    if (ballX >= computerX + 10) {
                        computerSwingMode = 1;
                    } else if (ballX < computerX + 10) {
                        computerSwingMode = 2;
                    }
                }
                computerSprite.visible = false;
                computerSwingSprite.visible = true;
                computerSwingSprite.setPosition(computerX, computerY - 8);
                switch (computerSwingMode) {
                    case 1:
                        if (swingFrame <= 2) {
                            computerSwingSprite.setFrame(0);
                            serviceRepaints();
                        } else if (swingFrame < 4) {
                            computerSwingSprite.setFrame(1);
                            serviceRepaints();
                        } else if (swingFrame < 6) {
                            computerSwingSprite.setFrame(2);
                            serviceRepaints();
                        } else if (swingFrame < 8) {
                            computerSwingSprite.setFrame(3);
                            serviceRepaints();
                        } else if (swingFrame < 10) {
                            computerSwingSprite.setFrame(4);
                            serviceRepaints();
                        } else if (swingFrame < 12) {
                            computerSwingSprite.setFrame(5);
                            serviceRepaints();
                        } else if (swingFrame < 14) {
                            computerSwingSprite.setFrame(6);
                            serviceRepaints();
                            computerSwingMode = 0;
                        }
                        break;
                    case 2:
                        if (swingFrame <= 2) {
                            computerSwingSprite.setFrame(8);
                            serviceRepaints();
                        } else if (swingFrame < 4) {
                            computerSwingSprite.setFrame(9);
                            serviceRepaints();
                        } else if (swingFrame < 6) {
                            computerSwingSprite.setFrame(10);
                            serviceRepaints();
                        } else if (swingFrame < 8) {
                            computerSwingSprite.setFrame(11);
                            serviceRepaints();
                        } else if (swingFrame < 10) {
                            computerSwingSprite.setFrame(12);
                            serviceRepaints();
                        } else if (swingFrame < 12) {
                            computerSwingSprite.setFrame(13);
                            serviceRepaints();
                        } else if (swingFrame < 14) {
                            computerSwingSprite.setFrame(14);
                            serviceRepaints();
                        }
                        break;
                    default:
                        break;
                }
                // The swing ends after 16 paints. Clearing ballFromPlayer stops the same ball from
                // restarting it.
                if (swingFrame > 15) {
                    swingFrame = 0;
                    swingStart = true;
                    computerSwingSprite.visible = false;
                    computerSprite.visible = true;
                    swingPlaying = false;
                    ballFromPlayer = false;
                }
            }
            // The ball and shadow frame depend on the ball's height band: below y 138 frame 2
            // (frame 1 during a player toss), from 72 to 138 frame 1, and above that frame 0.
            if (ballY > 138) {
                if (playerServingRight || playerServingLeft) {
                    ballSprite.setFrame(1);
                    shadowSprite.setFrame(1);
                } else {
                    ballSprite.setFrame(2);
                    shadowSprite.setFrame(2);
                }
            } else if (ballY > 71) {
                ballSprite.setFrame(1);
                shadowSprite.setFrame(1);
            } else {
                ballSprite.setFrame(0);
                shadowSprite.setFrame(0);
            }
            // Drawn back to front: court and banner, the computer's poses, net and ball, the
            // player's poses, then overlays. Sprites further down the list cover those above.
            courtSprite.draw(g);
            bannerSprite.draw(g);
            if (computerSprite.visible) {
                computerSprite.draw(g);
            }
            if (computerServiceSprite.visible) {
                computerServiceSprite.draw(g);
            }
            if (computerSwingSprite.visible) {
                computerSwingSprite.draw(g);
            }
            // a computer fault ball is drawn behind the net
            if (serveDirection == -1 && faultServe) {
                if (ballInFlight) {
                    shadowSprite.draw(g);
                }
                if (ballSprite.visible) {
                    ballSprite.draw(g);
                }
                netSprite.draw(g);
            } else {
                netSprite.draw(g);
                if (ballInFlight) {
                    shadowSprite.draw(g);
                }
                if (ballSprite.visible) {
                    ballSprite.draw(g);
                }
            }
            if (playerSprite.visible) {
                playerSprite.draw(g);
            }
            if (playerServiceSprite.visible) {
                playerServiceSprite.draw(g);
            }
            if (playerSwingSprite.visible) {
                playerSwingSprite.draw(g);
            }
            // The win or lose image waits until any comment or scoreboard overlay is gone.
            if (gameOver && !commentSprite.visible && !scoreboardShown) {
                winLoseSprite.draw(g);
            }
            if (commentSprite.visible) {
                commentSprite.draw(g);
            }
            // The power bar is a red 24-pixel strip with a black part powerLevel pixels tall drawn
            // over its top, so the black part shows the current serve power.
            if (playerServingRight) {
                g.setColor(0xFF3600);
                g.fillRect(powerBarX, 155, 4, 24);
                g.setColor(0);
                g.fillRect(powerBarX, 155, 4, powerLevel);
            }
            if (playerServingLeft) {
                g.setColor(0xFF3600);
                g.fillRect(powerBarX, 155, 4, 24);
                g.setColor(0);
                g.fillRect(powerBarX, 155, 4, powerLevel);
            }
            // The computer's bar is drawn at a fixed spot for each serving side.
            if (computerServingLeft) {
                g.setColor(0xFF3600);
                g.fillRect(31, 11, 4, 24);
                g.setColor(0);
                g.fillRect(31, 11, 4, powerLevel);
            }
            if (computerServingRight) {
                g.setColor(0xFF3600);
                g.fillRect(116, 11, 4, 24);
                g.setColor(0);
                g.fillRect(116, 11, 4, powerLevel);
            }
            // At 0-0, which is just after a game ends, the scoreboard shows sets and games;
            // otherwise it shows the current points, with the advantage sprite when it is visible.
            if (scoreboardShown) {
                if (computerRallyPoints == 0 && playerRallyPoints == 0) {
                    scoreboardSprite.draw(g);
                    scoreTextSprite.draw(g);
                    playerSetsSprite.draw(g);
                    playerGamesSprite.draw(g);
                    computerSetsSprite.draw(g);
                    computerGamesSprite.draw(g);
                } else {
                    phoneSprite.draw(g);
                    playerPointsSprite.draw(g);
                    computerPointsSprite.draw(g);
                    hyphenSprite.draw(g);
                    advantageSprite.draw(g);
                }
            }
        } catch (Exception ex) {
            System.out.println("three : " + ex);
        }
        // Drawn outside the try so the continue prompt still appears if the game step above threw.
        if (paused) {
            MenuCanvas.drawText(g, "Press Any Key To Continue", 88, 104, 2);
        }
        // The play-again prompt appears once the match is over and the win or lose image has been
        // dismissed. YES and NO sit at the left and right screen edges, matching the soft keys -6
        // and -7 in keyPressed.
        if (matchOver && !scoreboardShown && !commentSprite.visible && !winLoseSprite.visible) {
            g.setColor(0x0D2600);
            g.fillRect(20, 80, 140, 45);
            MenuCanvas.drawText(g, "Do you want", 88, 90, 2);
            MenuCanvas.drawText(g, "to play another game ?", 88, 105, 2);
            // The clip is widened to the canvas size so the soft-key bar can be drawn outside the
            // centred 176 by 208 area.
            g.setClip(0, 0, getWidth(), getHeight());
            g.fillRect(0, this.getHeight() - 20, this.getWidth(), this.getHeight());
            MenuCanvas.drawText(g, "YES", 1, getHeight() - 15, 0);
            MenuCanvas.drawText(g, "NO", getWidth(), getHeight() - 15, 1);
        }
    }

    /**
     * Sets the flag that makes paint fly the computer's return toward the player.
     */
    public final void requestHit() {
        computerShotFlying = true;
    }

    /**
     * Sets the flag that makes paint fly the player's return toward the computer.
     */
    public final void requestSwing() {
        playerShotFlying = true;
    }

    /**
     * Leaves for the menu on the right soft key. The game loop stops after its current pass.
     * pauseControl is raised mid-match, so the next startGame begins paused, and reset to 0 after
     * a finished match.
     */
    public final void handleMenuKey(int keyCode) {

        if (keyCode == -7) {
            running = false;
            gameThread = null;
            if (!matchOver) {
                midlet.pauseControl++;
            }
            else{
                midlet.pauseControl = 0;
            }
            midlet.showMenuScreen(matchOver);
        }
    }

    /**
     * Stages the next serve for whichever side serveDirection names, placing the player, the
     * computer and the ball for the server's side and working out the serve flight. It ends with
     * serveWaiting set.
     */
    public final void resetPositions() {
        try {
            ballSprite.visible = false;
            playerSwingSprite.visible = false;
            computerSwingSprite.visible = false;
            swingPlaying = false;
            ballFromPlayer = false;
            ballReady = true;
            playerServingRight = false;
            swingFrame = 0;
            swingStart = true;
            strokeCount = 0;
            pointEndTicks = 0;
            // Computer serve: the player stands in the rally pose, the computer takes its service
            // pose, and serveCountdown starts the automatic serve in paint.
            switch (serveDirection) {
                case -1:
                    actionState = 0;
                    computerShotFlying = false;
                    computerSprite.visible = false;
                    playerServiceSprite.visible = false;
                    serviceRepaints();
                    computerServiceSprite.visible = true;
                    playerSprite.visible = true;
                    playerServingRight = false;
                    playerServingLeft = false;
                    // Serving from the right (computerDirection 1), the computer tosses from
                    // (130,8) toward (84,148) with the player at x -3; from the left it tosses
                    // from (39,8) toward (92,148) with the player at 122.
                    if (computerDirection == 1) {
                        computerServiceSprite.setPosition(120, 3);
                        ballX = 130;
                        ballY = 8;
                        playerX = -3;
                        playerY = 145;
                        computerX = 120;
                        computerY = 13;
                        ballStartX = 130;
                        ballStartY = 8;
                        targetX = 84;
                        targetY = 148;
                        resetBall();
                        computerServingRight = true;
                        computerServingLeft = false;
                        serveCountdown = true;
                    } else if (computerDirection == -1) {
                        computerServiceSprite.setPosition(35, 3);
                        ballX = 39;
                        ballY = 8;
                        playerX = 122;
                        playerY = 145;
                        computerX = 35;
                        computerY = 13;
                        ballStartX = 39;
                        ballStartY = 8;
                        targetX = 92;
                        targetY = 148;
                        resetBall();
                        computerServingLeft = true;
                        computerServingRight = false;
                        serveCountdown = true;
                    }
                    break;
                case 1:
                    // Player serve: actionState -1 holds the service pose, and keyReleased leaves
                    // that value alone. The two branches set the side's power bar, toss x and ball
                    // start, aimed across at y 74.
                    actionState = -1;
                    computerMoving = false;
                    computerServingRight = false;
                    computerServingLeft = false;
                    playerShotFlying = false;
                    computerServiceSprite.visible = false;
                    playerSprite.visible = false;
                    playerSwingSprite.visible = false;
                    serviceRepaints();
                    playerServiceSprite.visible = true;
                    computerSprite.visible = true;
                    if (playerDirection == 1) {
                        playerServiceSprite.setPosition(122, 150);
                        playerServingLeft = false;
                        playerServingRight = true;
                        powerBarX = 134;
                        playerBatX = 157;
                        ballX = 150;
                        ballY = 152;
                        playerX = 122;
                        playerY = 145;
                        computerX = 35;
                        computerY = 13;
                        ballStartX = 150;
                        ballStartY = 152;
                        targetX = 74;
                        targetY = 74;
                        resetBall();
                    } else if (playerDirection == -1) {
                        playerServiceSprite.setPosition(-5, 150);
                        playerServingRight = false;
                        playerServingLeft = true;
                        powerBarX = 46;
                        playerBatX = 29;
                        ballX = 20;
                        ballY = 152;
                        playerX = -3;
                        playerY = 145;
                        computerX = 120;
                        computerY = 13;
                        ballStartX = 20;
                        ballStartY = 152;
                        targetX = 102;
                        targetY = 74;
                        resetBall();
                    }
                    break;

                default:
                    break;
            }
            playerSprite.setPosition(playerX + 8, playerY + 15);
            ballSprite.setPosition(ballX, ballY);
            computerSprite.setPosition(computerX, computerY);
            // From here until the serve launches, left and right only slide the serve position.
            serveWaiting = true;
        } catch (Exception ex) {
            System.out.println("set playerpositions :" + ex);
        }
    }

    /**
     * Does nothing, so a canvas coming back after hideNotify stays paused until a key is pressed.
     */
    public final void showNotify() {
    }

    public final void hideNotify() {
        // The game loop stops advancing while paused, and the next key press only resumes play
        // without acting on the key.
        paused = true; // pause while the canvas is hidden
    }
}
