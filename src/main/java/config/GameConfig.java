package config;

/**
 * Layout and tables for a 1280 x 752 screen. Boxes are {x, y, width, height}; hit boxes are
 * {left, top, right, bottom} relative to a sprite's offset. Tiles: 0..26 three suits of nine,
 * 27..29 dragons, 30..33 winds, 34..41 flowers. Winds: 0 east, 1 south, 2 west, 3 north.
 */
public final class GameConfig {
    private GameConfig() {
    }

    /** Image id of tile t: own (large) face, upright table face, then the rotated table faces. */
    public static final int[] iconFrames = tileImages(19, 201);
    public static final int[] altFrames = tileImages(53, 209);
    public static final int[] frameGroupA = tileImages(87, 217);
    public static final int[] frameGroupB = tileImages(121, 225);
    public static final int[] frameGroupC = tileImages(155, 233);
    public static final int[] tileImages = altFrames;
    public static final int[] groupTileImages = altFrames;

    private static int[] tileImages(int first, int firstFlower) {
        int[] ids = new int[42];
        for (int t = 0; t < ids.length; t++) {
            ids[t] = t < 34 ? first + t : firstFlower + t - 34;
        }
        return ids;
    }

    /** Card frame shift, then the framed tile's width and height. */
    public static final int[] offsetBox = {-4, -4, 88, 88};
    /** The six dice faces. */
    public static final int[] randomFrames = {242, 243, 244, 245, 246, 247};

    // ActionButton: a 100-square player panel.
    public static final int[] buttonIconOffset = {10, 10};
    public static final int[] buttonIconOffsetActive = {10, 10};
    public static final int[] buttonLabelOffset = {50, 80};

    // CharacterPanelSprite: the 260-square table centre.
    public static final int[] panelOffset = {100, 100};
    public static final int[][] markOffsets = {{100, 158}, {158, 100}, {100, 42}, {42, 100}};
    public static final int[][] levelOffsets = {{175, 234}, {234, 175}, {85, 26}, {26, 85}};

    // ChoiceMenu: call icons in a row, and a centred row of kong or chow choices.
    public static final int[] buttonLayout = {660, 540, 110};
    public static final int[] buttonHitBox = {0, 0, 96, 96};
    /** Centre x, y, button width, gap, tile size. */
    public static final int[] rowLayout = {640, 400, 200, 20, 44};
    public static final int[] hitBoxDefault = {0, 0, 200, 110};
    public static final int[][] cardOffsetsA = {{8, 50}, {54, 50}, {100, 50}, {146, 50}};
    public static final int[][] cardOffsetsB = {{31, 50}, {77, 50}, {123, 50}};

    // InfoPanel: the 1000 x 600 score panel.
    public static final String[] infoCaptions = {"Winner", "Discarder", "Self-drawn", "Total"};
    public static final int[][] infoCaptionPositions = {{160, 45}, {190, 125}, {190, 125}, {150, 550}, {520, 550}};
    public static final int[] infoIconImages = {312, 314, 315, 313};
    public static final int[][] infoIconPositions = {{390, 15}, {390, 95}};
    public static final int[] primaryNamePos = {620, 45};
    public static final int[] secondaryNamePos = {620, 125};
    public static final int[] mainTilePos = {880, 60};
    /** Flowers: x, y, step, size. */
    public static final int[] badgeRowLayout = {30, 160, 36, 34};
    /** Melds and hand: x, y of the hand and kong tops, step, size, y of the meld row. */
    public static final int[] groupRowLayout = {30, 207, 42, 48, 215};
    public static final int[] infoClipBox = {30, 275, 880, 240};
    /** Label x, value x, first row y, text size the row height is measured at. */
    public static final int[] infoRowLayout = {40, 640, 280, 100};
    public static final int[] scrollBarBox = {930, 275, 40, 240};
    public static final String referenceText = "Count rate";

    // ValueLabel texts and images.
    public static final String labelModeOneText = "On";
    public static final String labelModeTwoText = "Off";
    public static final String labelModeFourText = "Point rate";
    public static final int[] levelImages = {193, 194, 195, 192};
    public static final int[] levelAltImages = {198, 199, 200, 197};
    public static final int[] levelIconOffset = {10, 10};

    // OrbitSprite: a panel centred on its offset.
    public static final String labelOn = "Game over";
    public static final String labelOff = "Please wait";
    public static final int[] labelOffset = {0, -90};
    public static final int[] orbitCenter = {0, 50, 60};
    public static final int[] orbitPaints = {27, 28, 29, 30, 31, 32, 33, 34};

    // ScrollListPanel.
    public static final String emptyListText = "Waiting for players";
    public static final int[] emptyListTextPos = {250, 320};

    // The host lobby (GameScreen): the player list on the left, settings on the right, the seats'
    // wind pickers along the bottom.
    public static final int[] BOARD_LAYOUT = {40, 40, 420, 560};
    public static final int[] FLAG_BUTTON_OFFSET = {520, 40};
    public static final int[] FLAG_BUTTON_HIT_BOX = {0, 0, 140, 70};
    public static final int[] FLAG_INDICATOR_OFFSET = {730, 75};
    public static final int[] READY_BUTTON_OFFSET = {520, 130};
    public static final int[] READY_BUTTON_HIT_BOX = {0, 0, 140, 70};
    public static final int[] READY_INDICATOR_OFFSET = {730, 165};
    public static final int[] TOGGLE_BUTTON_OFFSET = {520, 220};
    public static final int[] TOGGLE_BUTTON_HIT_BOX = {0, 0, 140, 70};
    public static final int[] TOGGLE_INDICATOR_OFFSET = {730, 255};
    public static final int[] SPEED_INDICATOR_OFFSET = {1020, 60};
    public static final int[] LEFT_BUTTON_OFFSET = {870, 100};
    public static final int[] SCORE_DISPLAY_OFFSET = {1020, 135};
    public static final int[] RIGHT_BUTTON_OFFSET = {1100, 100};
    public static final int[] LEVEL_INDICATOR_OFFSET = {1020, 210};
    public static final int[] DOWN_BUTTON_OFFSET = {870, 250};
    public static final int[] LIFE_DISPLAY_OFFSET = {1020, 285};
    public static final int[] UP_BUTTON_OFFSET = {1100, 250};
    public static final int[] ARROW_BUTTON_HIT_BOX = {0, 0, 70, 70};
    public static final int[] PREV_BUTTON_OFFSET = {520, 330};
    public static final int[] PREV_BUTTON_HIT_BOX = {0, 0, 140, 70};
    public static final int[] PAGE_INDICATOR_OFFSET = {690, 340};
    public static final int[] COUNTER_LABEL_OFFSET = {790, 365};
    public static final int[] NEXT_BUTTON_OFFSET = {520, 420};
    public static final int[] NEXT_BUTTON_HIT_BOX = {0, 0, 140, 70};
    public static final int[] STEP_INDICATOR_OFFSET = {690, 415};
    public static final int[] SHUFFLE_BUTTON_OFFSET = {520, 510};
    public static final int[] SHUFFLE_BUTTON_HIT_BOX = {0, 0, 140, 70};
    public static final int[] ACTION_BUTTON_OFFSET = {1100, 420};
    public static final int[] ACTION_BUTTON_HIT_BOX = {0, 0, 140, 70};
    /** Seat j's wind picker; its four wind choices open above it. */
    public static final int[][] COLUMN_OFFSETS = {{700, 660}, {840, 660}, {980, 660}, {1120, 660}};
    public static final int[] COLUMN_HIT_BOX = {0, 0, 70, 70};
    public static final int[][] COLUMN_CHILD_OFFSETS = {{10, -60}, {10, -120}, {10, -180}, {10, -240}};
    public static final int[] COLUMN_CHILD_HIT_BOX = {0, 0, 50, 50};
    /** Seat j's score, above its picker. */
    public static final int[][] INDICATOR_OFFSETS = {{735, 635}, {875, 635}, {1015, 635}, {1155, 635}};
    public static final int[] HUD_OFFSET = {640, 376};

    // The host's table (MahjongScene), by absolute seat: 0 bottom (this device), 1 right, 2 top,
    // 3 left. Sprite modes: 3 own face, 7 upright face, 8/9/10 faces turned 90/270/180, 4/5/6
    // backs turned 270/upright/90.
    public static final int[] TILES = tileSet(136);
    public static final int[] TILES_WITH_FLOWERS = tileSet(144);

    /** Four of each tile 0..33, then (for 144) the eight flowers. */
    private static int[] tileSet(int size) {
        int[] tiles = new int[size];
        for (int k = 0; k < 136; k++) {
            tiles[k] = k / 4;
        }
        for (int k = 136; k < size; k++) {
            tiles[k] = k - 102;
        }
        return tiles;
    }

    /** x, y, step x, step y, size, mode of each seat's row of melds and hand. */
    public static final int[][] HAND_LAYOUT = {{120, 650, 52, 0, 72, 3}, {1150, 130, 0, 29, 40, 4}, {1000, 20, -29, 0, 40, 5}, {90, 580, 0, -29, 40, 6}};
    /** The first three meld tiles' shift from the row, then the face and hidden modes. */
    public static final int[][] MELD_LAYOUT = {{0, 10, 3, 5}, {6, 0, 9, 4}, {0, -6, 10, 5}, {-6, 0, 8, 6}};
    public static final int[] HAND_REVEAL_STATES = {3, 9, 10, 8};
    /** A joined player's table, turned so that its own seat is 0: hand modes face up and hidden. */
    public static final int[] PIECE_STATES = HAND_REVEAL_STATES;
    public static final int[] EMPTY_PIECE_STATES = {5, 4, 5, 6};
    /** x, y, step x, step y, size, mode. */
    public static final int[][] FLOWER_LAYOUT = {{140, 600, 29, 0, 40, 7}, {1100, 600, 0, -29, 40, 9}, {450, 20, -29, 0, 40, 10}, {140, 100, 0, 29, 40, 8}};
    /** x, y, step along a line, step to the next line, tiles a line, size, mode. */
    public static final int[][] DISCARD_LAYOUT = {{430, 500, 29, 0, 0, 40, 14, 40, 7}, {800, 460, 0, -29, 40, 0, 8, 40, 9},
            {800, 190, -29, 0, 0, -40, 14, 40, 10}, {440, 260, 0, 29, -40, 0, 8, 40, 8}};
    /**
     * x, y, size, mode of the drawn tile in play (seat 0's face up at natural size, the others'
     * face down), hidden, and as a self-drawn win (face up).
     */
    public static final int[][] DRAWN_TILE_LAYOUT = {{975, 650, 88, 1}, {1150, 610, 40, 4}, {510, 20, 40, 5}, {90, 95, 40, 6}};
    public static final int[][] DRAWN_TILE_HIDDEN_LAYOUT = {{975, 658, 72, 5}, {1150, 610, 40, 4}, {510, 20, 40, 5}, {90, 95, 40, 6}};
    public static final int[][] WIN_TILE_LAYOUT = {{975, 650, 88, 1}, {1150, 610, 40, 9}, {510, 20, 40, 10}, {90, 95, 40, 8}};
    public static final int[] OWN_TILE_IMAGE = {10, 0, 62, 72};
    public static final int[] DRAWN_TILE_IMAGE = {12, 0, 76, 88};
    /** Where seat 0 drops a tile to discard it. */
    public static final int[] DISCARD_AREA_IMAGE = {200, 120, 1080, 630};
    public static final int[] DRAG_OFFSET = {44, 44};
    public static final int[][] LAST_TILE_BOUNDS = {{596, 500}, {960, 332}, {596, 140}, {230, 332}};
    public static final int[][] HINT_BOUNDS = {{530, 540}, {900, 330}, {530, 120}, {160, 330}};
    public static final int[][] DICE_BOUNDS = {{568, 336}, {616, 336}, {664, 336}};
    public static final int[] INFO_BAR_BOUNDS = {510, 230};
    public static final int[] STATUS_BOUNDS = {530, 330};
    public static final int[] BANNER_BOUNDS = {930, 560};
    public static final int[] WALL_COUNTER_BOUNDS = {1030, 590};
    public static final int[][] SEAT_NAME_BOUNDS = {{60, 700}, {1210, 135}, {1010, 215}, {265, 205}};
    public static final int[][] READY_MARK_BOUNDS = {{30, 640}, {1200, 160}, {980, 240}, {235, 230}};
    /** Panels of seats 1, 2 and 3. */
    public static final int[][] PLAYER_PANEL_BOUNDS = {{1148, 10}, {960, 90}, {215, 80}};
    public static final String EMPTY_SEAT_NAME = "Computer";
    /** Wall count and tiles shown in each hand at each step of the deal, and of setting the dead wall aside. */
    public static final int[][] DEAL_STEPS = {{120, 4}, {104, 8}, {88, 12}, {72, 16}};
    public static final int[][] DEAL_STEPS_WITH_FLOWERS = {{128, 4}, {112, 8}, {96, 12}, {80, 16}};
    public static final int[] WALL_STEPS = {68, 64, 60, 56};
    public static final int[] WALL_STEPS_WITH_FLOWERS = {76, 72, 68, 64};
    /** The sound of each discarded tile: 11 to 13 the suits, 14 dragons, 15 winds. */
    public static final int[] TILE_SOUNDS = {11, 11, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12,
            13, 13, 13, 13, 13, 13, 13, 13, 13, 14, 14, 14, 15, 15, 15, 15};
    public static final int[] SCORE_PANEL_BOUNDS = {140, 40};
    /** The score panel's scroll bar, relative to the panel. */
    public static final int[] SCORE_PANEL_IMAGE = {930, 275, 970, 515};
    /** The score rows' box; its height is the visible part. */
    public static final int[] SCORE_PANEL_AREA = {170, 315, 880, 240};
    public static final int[] DETAIL_BUTTON_BOUNDS = {1065, 650};
    public static final int[] DETAIL_BUTTON_IMAGE = {0, 0, 96, 96};
    public static final int[] TOGGLE_BUTTON_BOUNDS = DETAIL_BUTTON_BOUNDS;
    public static final int[] TOGGLE_BUTTON_IMAGE = DETAIL_BUTTON_IMAGE;
    public static final int[] CONTINUE_BUTTON_BOUNDS = {1170, 650};
    public static final int[] CONTINUE_BUTTON_IMAGE = DETAIL_BUTTON_IMAGE;
    public static final int[] ORBIT_BOUNDS = HUD_OFFSET;
    public static final int[] SOUND_BUTTON_BOUNDS = {5, 540};
    public static final int[] SOUND_BUTTON_IMAGE = {0, 0, 80, 80};
}
