package com.obvora.drsudoku;

import engine.core.framework.Music;
import engine.core.framework.Sound;
import engine.core.framework.gl.Texture;
import engine.core.framework.gl.TextureRegion;

import com.obvora.drsudoku.leaderboard.LeaderboardEntry;
import com.obvora.framework.impl.GLGame;

/**
 * Static holder for every texture, region, sound and the music used by the game. Call preload
 * before load, because load cuts a region out of texLogo, which only preload sets.
 */
public class Assets {
	public static TextureRegion sprFull;
	
	//textures for all games
	public static Texture texLogo;
	public static Texture texUI;
	public static Texture texBoard;
	public static Texture world;

	public static TextureRegion sprSUD, sprSmallSUD;
	public static TextureRegion sprCoverUI;
	
	public static LeaderboardEntry gpMyRank;
	/**
	 * Fixed at 100 slots. init sets every slot to null, so readers must handle empty slots.
	 */
	public static final LeaderboardEntry[] gpLeaderboards = new LeaderboardEntry[100];

	public static TextureRegion sprLoadingWhite;

	//sprite arrays
	public static TextureRegion[] sprCellColor = new TextureRegion[6];
	public static TextureRegion[] sprNumberPad = new TextureRegion[3];
	public static TextureRegion[] sprMarking = new TextureRegion[2];
	public static TextureRegion sprBlack, sprWhite, sprPopup, sprWinnerEffect;

	public static final TextureRegion[] sprBoard = new TextureRegion[3];
	public static final TextureRegion[] sprUI = new TextureRegion[90];
	
	public static final TextureRegion[] g_sprWorld = new TextureRegion[237];
	public static final TextureRegion[] sprEmoticon = new TextureRegion[9];

	public static final TextureRegion[] sprAppIcons = new TextureRegion[25];
	
	//sounds
	public static Sound[] sounds = new Sound[10];
	public static Music music;

	/**
	 * Leaves gpMyRank and the other assets as they are. It only clears the leaderboard slots and
	 * builds sprFull.
	 */
	public static void init() {
		for (int i=0; i<gpLeaderboards.length; i++)
			gpLeaderboards[i] = null;
		
		sprFull = new TextureRegion(128, 128, 0, 0, 128, 128);
	}
	/**
	 * Reads GameActivity.mSaveGame to decide whether to start the music, so the save data must be
	 * loaded before this runs.
	 */
	public static void load(GLGame game) {
		//Load textures
		texUI = new Texture(game, "ui.png");
		texBoard = new Texture(game, "board.png");
		// The board sheet's big board is 696x696. Its bottom-right corner is at 325+696=1021,
		// 310+696=1006.
		sprBoard[0] = new TextureRegion(texBoard, 325, 310, 696, 696);
		sprBoard[1] = new TextureRegion(texBoard, 1, 615, 320, 400);	//mini sprites
		// This is the bottom 106 rows of sprBoard[1]. Both end at y=1015 (615+400 and 909+106).
		sprBoard[2] = new TextureRegion(texBoard, 1, 909, 320, 106);
		
		sprCellColor[0] = new TextureRegion(texBoard, 111, 155, 90, 90);	//big-cellHighlight
		sprCellColor[1] = new TextureRegion(texBoard, 207, 155, 90, 90);	//big-cellHighlight
		sprCellColor[2] = new TextureRegion(texBoard, 155, 5, 70, 70);		//numberHighlight, wHR: 1.0, top of big-cell hightlight
		sprCellColor[3] = new TextureRegion(texBoard, 230, 5, 70, 70);		//numberHighlight, wHR: 1.0, top of big-cell hightlight
		sprCellColor[4] = new TextureRegion(texBoard, 305, 5, 70, 70);		//cellHightlight for 3x3 box, wHR: 1.0, background of gameBoard
		sprCellColor[5] = new TextureRegion(texBoard, 380, 5, 70, 70);		//numberHighlight, wHR: 1.0. top of 3x3 hightlight

		sprNumberPad[0] = new TextureRegion(texBoard, 5, 80, 70, 70);	//numberPadBlack  wHR: 1.0, numberPad, dark background
		sprNumberPad[1] = new TextureRegion(texBoard, 80, 80, 70, 70);	//numberPadBlack, wHR: 1.0, numberPad, transparent background
		sprNumberPad[2] = new TextureRegion(texBoard, 155, 80, 70, 70);	//numberPadButtons: wHR: 1.0, pencil, eraser, palette, skip, hint

		sprMarking[0] = new TextureRegion(texBoard, 5, 5, 70, 70);			//pen, wHR: 1.0, numberPad, transparent background, marking pad
		sprMarking[1] = new TextureRegion(texBoard, 80, 5, 70, 70);		//pencil, wHR: 1.0, numberPad, transparent background, marking pad
		
		sprWinnerEffect = new TextureRegion(texBoard, 5, 155, 100, 102);
		
		//UI
		sprCoverUI = new TextureRegion(texUI, 524, 601, 498, 20);		//extra background for top portion - light
		
		sprUI[0] = new TextureRegion(texUI, 583, 803, 440, 102);		//components
		sprUI[1] = new TextureRegion(texUI, 524, 579, 498, 42);		//components, highlight 1, popup-background
		sprUI[2] = new TextureRegion(texUI, 524, 551, 498, 2);			//components, highlight 1, button-m, line at the bottom
		sprUI[3] = new TextureRegion(texUI, 524, 504, 498, 42);		//components, highlight 2

		sprUI[4] = new TextureRegion(texUI, 669, 389, 334, 114);		//components
		sprUI[5] = new TextureRegion(texUI, 669, 273, 334, 114);		//components

		sprUI[6] = new TextureRegion(texUI, 584, 45, 436, 160);		//components - light version
		sprUI[7] = new TextureRegion(texUI, 630, 5, 392, 34);			//components - middle portion of leather texture - light version
		sprUI[8] = new TextureRegion(texUI, 619, 2, 1, 22);			//components - stitch
		sprUI[9] = new TextureRegion(texUI, 557, 909, 466, 112);		//animal jump background

		sprUI[10] = new TextureRegion(texUI, 492, 409, 84, 84);		//outer rim + black background
		sprUI[11] = new TextureRegion(texUI, 584, 409, 84, 84);		//outer rim + transparent background
		sprUI[12] = new TextureRegion(texUI, 456, 288, 96, 98);		//flipCard medium - lift
		sprUI[13] = new TextureRegion(texUI, 425, 400, 62, 64);		//flipCard small - normal

		sprUI[14] = new TextureRegion(texUI, 369, 300, 53, 717);		//leather strap for tile
		sprUI[15] = new TextureRegion(texUI, 317, 300, 50, 718);		//leather strap for tile

		sprUI[16] = new TextureRegion(texUI, 152, 682, 160, 338);		//mirror background

		sprUI[17] = new TextureRegion(texUI, 479, 149, 82, 47);		//balloon for character talk

		sprUI[18] = new TextureRegion(texUI, 83, 773, 67, 67);		//fire
		sprUI[19] = new TextureRegion(texUI, 90, 704, 62, 68);		//elephant
		sprUI[20] = new TextureRegion(texUI, 227, 149, 88, 88);		//button-m-fixed, button-m
		
		sprUI[21] = new TextureRegion(texUI, 227, 238, 88, 88);		//button
		sprUI[22] = new TextureRegion(texUI, 227, 324, 88, 88);		//button
		sprUI[23] = new TextureRegion(texUI, 227, 412, 88, 88);		//button
		sprUI[24] = new TextureRegion(texUI, 227, 502, 88, 88);		//button
		sprUI[25] = new TextureRegion(texUI, 227, 593, 88, 88);		//button

		sprUI[26] = new TextureRegion(texUI, 555, 275, 114, 118);		//buttonM
		sprUI[27] = new TextureRegion(texUI, 427, 624, 272, 40);		//part of sliderBox

		sprUI[28] = new TextureRegion(texUI, 423, 832, 160, 68);		//button
		sprUI[29] = new TextureRegion(texUI, 423, 670, 160, 68);		//button, highlight color

		sprUI[30] = new TextureRegion(texUI, 583, 734, 440, 66);
		sprUI[31] = new TextureRegion(texUI, 583, 666, 440, 66);
		sprUI[32] = new TextureRegion(texUI, 453, 289, 97, 99);

		sprUI[33] = new TextureRegion(texUI, 88, 606, 76, 26);		//down arrow
		sprUI[34] = new TextureRegion(texUI, 496, 207, 262, 60);		//leaderboard, timer
		sprUI[35] = new TextureRegion(texUI, 24, 624, 30, 60);		//arrow
		sprUI[36] = new TextureRegion(texUI, 87, 672, 64, 30);		//down arrow for opponent
		
		sprUI[37] = new TextureRegion(texUI, 428, 741, 88, 88);		//black triangle
		sprUI[38] = new TextureRegion(texUI, 407, 288, 44, 44);		//cross button
		sprUI[39] = new TextureRegion(texUI, 434, 902, 114, 118);		//flipCard medium - normal
		
		sprUI[40] = new TextureRegion(texUI, 317, 288, 88, 88);		//outer rim of + box
		sprUI[41] = new TextureRegion(texUI, 317, 468, 88, 88);		//outer rim of O box
		sprUI[42] = new TextureRegion(texUI, 317, 378, 88, 88);		//outer rim of X box
		sprUI[43] = new TextureRegion(texUI, 428, 535, 88, 40);		//slider with cross
		sprUI[44] = new TextureRegion(texUI, 428, 578, 88, 40);		//slider with circle

		sprUI[45] = new TextureRegion(texUI, 70, 842, 80, 178);		//light bulb
		sprUI[46] = new TextureRegion(texUI, 428, 646, 100, 90);		//humming box

		sprUI[47] = new TextureRegion(texUI, 567, 2, 36, 22);			//tiny right arrow button: world original pieces - mostly sheet

		sprUI[48] = new TextureRegion(texUI, 126, 429, 36, 36);		//outer rim of white rond
		sprUI[49] = new TextureRegion(texUI, 169, 254, 36, 36);		//outer rim of black rond

		sprUI[50] = new TextureRegion(texUI, 317, 198, 88, 88);		//white rond
		sprUI[51] = new TextureRegion(texUI, 407, 198, 88, 88);		//black rond

		sprUI[52] = new TextureRegion(texUI, 4, 760, 60, 262);		//pencil
		sprUI[53] = new TextureRegion(texUI, 120, 140, 452, 7);		//separator for options

		sprUI[54] = new TextureRegion(texUI, 52, 22, 17, 34);			//right arrow button: world original pieces - mostly sheet
		sprUI[55] = new TextureRegion(texUI, 179, 149, 44, 266);		//pencil
		sprUI[56] = new TextureRegion(texUI, 179, 419, 44, 246);		//pencil - yellow head

		sprUI[57] = new TextureRegion(texUI, 6, 525, 156, 42);			//button medium - light blue
		sprUI[58] = new TextureRegion(texUI, 423, 832, 160, 68);		//button - black
		sprUI[59] = new TextureRegion(texUI, 47, 154, 20, 30);			//x button: world original pieces - mostly sheet

		sprUI[60] = new TextureRegion(texUI, 2, 3, 49, 66);			//brush: world original pieces - mostly sheet
		sprUI[61] = new TextureRegion(texUI, 2, 84, 46, 68);			//watering can: world original pieces - mostly sheet
		sprUI[62] = new TextureRegion(texUI, 10, 158, 26, 56);			//scissors: world original pieces - mostly sheet
		sprUI[63] = new TextureRegion(texUI, 115, 252, 30, 30);		//small water: world original pieces - mostly sheet
		sprUI[64] = new TextureRegion(texUI, 88, 332, 80, 74);		//egg for idol: world original pieces - mostly sheet
		
		sprUI[65] = new TextureRegion(texUI, 317, 614, 100, 100);		//button with leftRounded, wHR: 1.0
		sprUI[66] = new TextureRegion(texUI, 317, 818, 100, 100);		//button with rightRounded, wHR: 1.0
		sprUI[67] = new TextureRegion(texUI, 317, 716, 100, 100);		//button with normal, wHR: 1.0

		sprUI[68] = new TextureRegion(texUI, 427, 470, 60, 60);		//outer rim of cross

		sprUI[69] = new TextureRegion(texUI, 317, 558, 88, 50);		//black slider function background
		sprUI[70] = new TextureRegion(texUI, 407, 388, 76, 55);		//cross 2
		sprUI[71] = new TextureRegion(texUI, 317, 920, 100, 100);		//button with zeroRounded, wHR: 1.0
		sprUI[72] = new TextureRegion(texUI, 2, 332, 84, 84);			//marble: world original pieces - mostly sheet
		sprUI[73] = new TextureRegion(texUI, 34, 221, 30, 54);			//scale - right side:	 world original pieces - mostly sheet
		sprUI[74] = new TextureRegion(texUI, 3, 219, 28, 28);			//water drop:	 world original pieces - mostly sheet
		sprUI[75] = new TextureRegion(texUI, 605, 14, 10, 10);			//circle gray to transparent:	 world original pieces - mostly sheet
		sprUI[76] = new TextureRegion(texUI, 815, 7, 10, 10);			//circle with solid color - yellow: world original pieces - mostly sheet
		sprUI[77] = new TextureRegion(texUI, 6, 421, 114, 50);			//button small - light blue
		sprUI[78] = new TextureRegion(texUI, 6, 474, 152, 48);			//button medium - blue

		sprUI[79] = new TextureRegion(texUI, 317, 149, 160, 47);		//GUI for boat
		sprUI[80] = new TextureRegion(texUI, 6, 568, 156, 36);			//button medium - light white transparent
		sprUI[81] = new TextureRegion(texUI, 15, 692, 54, 60);			//lamp for trekking item selection

		sprUI[82] = new TextureRegion(texUI, 407, 462, 76, 25);		//button small color with transparent center

		sprUI[83] = new TextureRegion(texUI, 407, 494, 76, 25);		//button small color with transparent center
		
		sprWhite = new TextureRegion(texUI, 610, 16, 2, 2);
		sprBlack = new TextureRegion(texUI, 610, 4, 2, 2);

		//world part
		world = new Texture(game, "world.png");
		// Uses texLogo, not world. It is the top 138 of the 170 rows of sprSUD, with the same
		// origin 12,775.
		sprSmallSUD = new TextureRegion(texLogo, 12, 775, 286, 138);		//small sudoku game image

		// Grid of 20 columns with a 50x38 step and a 2px margin, each cell 48x36. For example,
		// i=236 is column 16, row 11, at x=2+16*50=802, y=2+11*38=420. 237 cells fill 11 full rows
		// plus 17 cells of a 12th.
		for (int i=0; i < 237; i++) {
			g_sprWorld[i] = new TextureRegion(world, 2+(i%20)*50, 2+(i/20)*38, 48, 36);
		}
		
		// 3x3 grid starting at 600,600 with a 140px step and 132px cells. i=8 is at 880,880 and
		// ends at 1012.
		for (int i=0; i<9; i++)
			sprEmoticon[i] = new TextureRegion(world, 600+(i%3)*140, 600+(i/3)*140, 132, 132);

		sprPopup = new TextureRegion(world, 250, 600, 343, 82);
		
		//Load sounds
		sounds[0] = game.getAudio().newSound("click.ogg");
		sounds[1] = game.getAudio().newSound("connectPlayer.ogg");
		sounds[2] = game.getAudio().newSound("tick.ogg");
		sounds[3] = game.getAudio().newSound("fanfare.ogg");
		sounds[4] = game.getAudio().newSound("lose.ogg");
		sounds[5] = game.getAudio().newSound("popup.ogg");
		sounds[6] = game.getAudio().newSound("timeOver.ogg");
		sounds[7] = game.getAudio().newSound("grading.ogg");
		sounds[8] = game.getAudio().newSound("clear.ogg");
		sounds[9] = game.getAudio().newSound("boarClick.ogg");

		//Background music
		music = game.getAudio().newMusic("finger-paint.ogg");

		if (music != null) {
		    music.setLooping(true);
		    music.setVolume(0.2f);
		    // Looping and volume are set even when music is disabled, so a later play() only needs
		    // to start playback.
		    if (!GameActivity.mSaveGame.musicDisabled) music.play();
		}
	} //public static void load(GLGame game)
	
	/**
	 * Plays at full volume (1).
	 */
	public static void playSound(int soundId) {
		playSound(soundId, 1);
	}
	
	/**
	 * Ids outside 0..9, the size of sounds, are ignored without error. The sound setting and an
	 * unloaded slot also skip playback silently.
	 */
	public static void playSound(int soundId, float volume) {
		if (soundId < 0 || soundId > 9) {
			return;
		}
		if (GameActivity.mSaveGame.soundDisabled) return;
		if (sounds[soundId] != null) sounds[soundId].play(volume);
	}

	public static void preload(GLGame game) {
		texLogo = new Texture(game, "logo.png");
		sprLoadingWhite = new TextureRegion(texLogo, 307, 937, 2, 2);
		
		sprSUD = new TextureRegion(texLogo, 12, 775, 286, 170);
		// Slot 0 is a wide 302x72 image. Slots 1..24 come from a 13-column grid of 72px icons with
		// a 78px step. For example, i=12 is at 942,6 and i=23 is at 786,84.
		sprAppIcons[0] = new TextureRegion(texLogo, 10, 950, 302, 72);
		for (int i=0; i<24; i++)
			sprAppIcons[i+1] = new TextureRegion(texLogo, 6 + (i%13)*78, 6 + (i/13)*78, 72, 72);
		
	} //public static void preload(GLGame game)

	/**
	 * Every texture is null-checked, so this can run before preload or load without failing. Only
	 * textures already created get reloaded.
	 */
	public static void reload() {
		//Reload textures
		if (texBoard != null) texBoard.reload();
		if (texUI != null) texUI.reload();
		if (world != null) world.reload();
		if (texLogo != null) texLogo.reload();
		
		// start music
		if (music != null) {
			// Honors the same musicDisabled setting as load, so a disabled track stays silent
			// after a reload.
			if (!GameActivity.mSaveGame.musicDisabled) music.play();
		}
	} //public static void reload()
}//public class Assets
