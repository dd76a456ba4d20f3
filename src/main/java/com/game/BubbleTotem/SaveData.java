/*
 * Keeps all game progress in static fields and copies them through one fixed-size byte buffer to
 * and from the file "BubblePop.ini" via IniStorage. load must run first: it resets every field to
 * defaults, then either reads the file over them or writes the defaults out as a new file, and
 * finally sets GameState.dataReady. save refuses to write until that flag is set. The per-level
 * getters pick a parallel array by a type code, while updateScore and recordResult change those
 * arrays and save the whole buffer straight away.
 */
package com.game.BubbleTotem;

import android.app.Activity;

import com.rabbit.gbd.c_2;

/**
 * All progress lives in static fields. serialize and deserialize walk them in one fixed order, so
 * any added, removed or reordered field must change both methods and the saveBuffer size.
 * Otherwise every later field loads shifted. packNLevel and multiPackNLevel keep the level last
 * picked in each pack, packNUnlocked and multiPackNUnlocked the highest level unlocked there.
 */
public class SaveData
{
	public static int version = 1001;
	
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static boolean vibrationEnabled = true;
	
	public static int scores[] = new int[99];
	public static int bestScores[] = new int[99];
	public static int bestCombos[] = new int[99];
	public static int multiPack0Unlocked = 0;
	public static int bonusOfferAnswered = 0;
	public static int coins = 0;
	public static int multiPack0Level = 0;
	public static int pack0Level = 0;
	
	public static int moves[] = new int[99];
	public static int bestMoves[] = new int[99];
	public static int maxCombos[] = new int[99];
	public static int pack0Unlocked = 0;
	public static int extraLives = 0;
	public static int pack1Level = 0;
	
	public static int times[] = new int[99];
	public static int bestTimes[] = new int[99];
	public static int maxTimes[] = new int[99];
	public static int pack1Unlocked = 0;
	public static int pack2Level = 0;
	
	public static int stars[] = new int[99];
	public static int bestStars[] = new int[99];
	public static int maxStars[] = new int[99];
	public static int pack2Unlocked = 0;
	public static int pack3Level = 0;
	
	public static int gems[] = new int[99];
	public static int bestGems[] = new int[99];
	public static int maxGems[] = new int[99];
	public static int pack3Unlocked = 0;
	public static int shuffleCount = 0;
	public static int shuffleBonus = 0;
	public static int skipCount = 0;
	public static int skipBonus = 0;
	public static int multiPack1Level = 0;
	
	public static int levelScores[] = new int[99];
	public static int bestLevelScores[] = new int[99];
	public static int levelBestCombos[] = new int[99];
	public static int multiPack1Unlocked = 0;
	public static int rankCount = 0;	
	
	public static int rankedScore1[] = new int[99];
	public static int rankedScore2[] = new int[99];
	public static int rankedScore3[] = new int[99];
	public static int rankedTime1[] = new int[99];
	public static int rankedTime2[] = new int[99];
	public static int rankedTime3[] = new int[99];
	public static int levelPackA = 0;
	public static int levelPackB = 0;
	public static int levelPackC = 0;
	public static int levelPackD = 0;
	public static int levelPackE = 0;
	public static int levelPackF = 0;
	public static int levelPackG = 0;	
	public static int rankedStars1[] = new int[99];
	public static int rankedStars2[] = new int[99];
	public static int rankedStars3[] = new int[99];
	public static int bonusA = 0;
	public static int bonusB = 0;
	public static int bonusC = 0;
	public static int hintUses = 0;
	public static int skinIndex = 0;
	public static int pageIndex = 0;
	public static int achievement1 = 0;
	public static int achievement2 = 0;
	public static int achievement3 = 0;
	
	/**
	 * Read/write cursor into saveBuffer, shared by serialize, deserialize and the four byte
	 * helpers; each of the two walkers sets it back to 0 before starting.
	 */
	private static int bufferPos;
	/**
	 * Exact layout size: 7 bytes for version and three flags, 27 ints per level times 99 levels
	 * (10692 bytes), and 36 single ints (144 bytes), giving 10843.
	 */
	private static byte[] saveBuffer = new byte[10843];
	
	/**
	 * Opens the save file, or creates it on first run, so that the static fields hold either
	 * stored progress or defaults.
	 */
	public static void load() {
		IniStorage iniFile = new IniStorage();
		// Defaults are set before any read, so a missing file or a failed create still leaves
		// every field with a usable value.
		reset();
		Activity activity = c_2.a;
		// The buffer is filled from the file and deserialize then overwrites every field in layout
		// order.
		if (iniFile.exists(activity, "BubblePop.ini")) {
			iniFile.read(saveBuffer);
			deserialize();
			iniFile.close();
		}
		else {
			// reset has already serialized the defaults; they are written out so the next load
			// takes the read branch. If create fails, the defaults stay in memory only.
			serialize();
			boolean result = iniFile.create(activity, "BubblePop.ini");
			if (result) {
				iniFile.write(saveBuffer);
				iniFile.flush();
			}
		}
		// Set on both branches; save checks this flag, so nothing reaches disk before load has
		// run.
		GameState.dataReady = 1;
	}
	
	/**
	 * Writes only after load has run and only while version is 1001, so a file that loaded with
	 * any other version value is never overwritten.
	 */
	public static void save() {
		if ((GameState.dataReady != 0) && (version == 1001)) {
			// Each save rewrites all 10843 bytes from the current fields; nothing is appended.
			serialize();
			IniStorage iniFile = new IniStorage();
			Activity activity = c_2.a;
			boolean result = iniFile.create(activity, "BubblePop.ini");
			if (result) {
				iniFile.write(saveBuffer);
				iniFile.flush();
			}
		}
	}
	
	/**
	 * Restores first-run values in the same field order the layout uses.
	 */
	private static void reset() {
		version = 1001;
		soundEnabled = true;
		musicEnabled = true;
		vibrationEnabled = true;
		for (int i = 0; i < 99; i++) {
			scores[i] = 0;
			bestScores[i] = 0;
			bestCombos[i] = 0;
		}
		multiPack0Unlocked = 0;
		bonusOfferAnswered = 0;
		coins = 0;
		multiPack0Level = 0;
		pack0Level = 0;
		for (int i = 0; i < 99; i++) {
			moves[i] = 0;
			bestMoves[i] = 0;
			maxCombos[i] = 0;
		}
		// The four packNUnlocked counters start at 2, while both multiPackNUnlocked counters start
		// at 0.
		pack0Unlocked = 2;
		extraLives = 0;
		pack1Level = 0;
		for (int i = 0; i < 99; i++) {
			times[i] = 0;
			bestTimes[i] = 0;
			maxTimes[i] = 0;
		}
		pack1Unlocked = 2;
		pack2Level = 0;
		for (int i= 0; i < 99; i++) {
			stars[i] = 0;
			bestStars[i] = 0;
			maxStars[i] = 0;
		}
		pack2Unlocked = 2;
		pack3Level = 0;
		for (int i = 0; i < 99; i++) {
			gems[i] = 0;
			bestGems[i] = 0;
			maxGems[i] = 0;
		}
		pack3Unlocked = 2;
		shuffleCount = 0;
		shuffleBonus = 0;
		skipCount = 0;
		skipBonus = 0;
		multiPack1Level = 0;
		for (int i = 0; i < 99; i++) {
			levelScores[i] = 0;
			bestLevelScores[i] = 0;
			levelBestCombos[i] = 0;
		}	
		multiPack1Unlocked = 0;
		rankCount = 0;		
		for (int i = 0; i < 99; i++) {
			// The ranked tables are seeded from computeDefault rather than zero. Type 0 reads
			// LevelTargets.levelValues, type 1 TimedLevelTargets.levelValues and type 2
			// LevelTargets.levelValuesAlt, so each of those tables needs at least 99 entries.
			rankedScore1[i] = computeDefault(0,i,0);
			rankedScore2[i] = computeDefault(0,i,1);
			rankedScore3[i] = computeDefault(0,i,2);
			rankedTime1[i] = computeDefault(1,i,0);
			rankedTime2[i] = computeDefault(1,i,1);
			rankedTime3[i] = computeDefault(1,i,2);
		}
		levelPackA = 0;
		levelPackB = 0;
		levelPackC = 1;
		levelPackD = 2;
		levelPackE = 0;
		levelPackF = 1;
		levelPackG = 2;
		for (int i = 0; i < 99; i++) {
			rankedStars1[i] = computeDefault(2,i,0);
			rankedStars2[i] = computeDefault(2,i,1);
			rankedStars3[i] = computeDefault(2,i,2);
		}
		bonusA = 0;
		bonusB = 1;
		bonusC = 2;
		hintUses = 0;
		skinIndex = 0;
		pageIndex = 0;
		achievement1 = 0;
		achievement2 = 0;
		achievement3 = 0;
		// Leaves saveBuffer matching the freshly reset fields, which is what load writes when no
		// file exists.
		serialize();
	}
	
	// Writes all fields into saveBuffer as little-endian ints and single-byte booleans
	private static void serialize() {
		// bufferPos restarts at 0; writing past 10843 bytes throws rather than growing the buffer.
		bufferPos = 0;
		writeInt(version);
		writeBoolean(soundEnabled);
		writeBoolean(musicEnabled);
		writeBoolean(vibrationEnabled);
		for (int i = 0; i < 99; i++) {
			writeInt(scores[i]);
			writeInt(bestScores[i]);
			writeInt(bestCombos[i]);
		}
		writeInt(multiPack0Unlocked);
		writeInt(bonusOfferAnswered);
		writeInt(coins);
		writeInt(multiPack0Level);
		writeInt(pack0Level);
		for (int i = 0; i < 99; i++) {
			writeInt(moves[i]);
			writeInt(bestMoves[i]);
			writeInt(maxCombos[i]);
		}
		writeInt(pack0Unlocked);
		writeInt(extraLives);
		writeInt(pack1Level);
		for (int i = 0; i < 99; i++) {
			writeInt(times[i]);
			writeInt(bestTimes[i]);
			writeInt(maxTimes[i]);
		}
		writeInt(pack1Unlocked);
		writeInt(pack2Level);
		for (int i = 0; i < 99; i++) {
			writeInt(stars[i]);
			writeInt(bestStars[i]);
			writeInt(maxStars[i]);
		}
		writeInt(pack2Unlocked);
		writeInt(pack3Level);
		for (int i = 0; i < 99; i++) {
			writeInt(gems[i]);
			writeInt(bestGems[i]);
			writeInt(maxGems[i]);
		}
		writeInt(pack3Unlocked);
		writeInt(shuffleCount);
		writeInt(shuffleBonus);
		writeInt(skipCount);
		writeInt(skipBonus);
		writeInt(multiPack1Level);
		for (int i = 0; i < 99; i++) {
			writeInt(levelScores[i]);
			writeInt(bestLevelScores[i]);
			writeInt(levelBestCombos[i]);
		}
		writeInt(multiPack1Unlocked);
		writeInt(rankCount);
		for (int i = 0; i < 99; i++) {
			writeInt(rankedScore1[i]);
			writeInt(rankedScore2[i]);
			writeInt(rankedScore3[i]);
			writeInt(rankedTime1[i]); 
			writeInt(rankedTime2[i]);
			writeInt(rankedTime3[i]);
		}
		writeInt(levelPackA);
		writeInt(levelPackB);
		writeInt(levelPackC);
		writeInt(levelPackD);
		writeInt(levelPackE);
		writeInt(levelPackF);
		writeInt(levelPackG);
		for (int i = 0; i < 99; i++) {
			writeInt(rankedStars1[i]);
			writeInt(rankedStars2[i]);
			writeInt(rankedStars3[i]);
		}
		writeInt(bonusA);
		writeInt(bonusB);
		writeInt(bonusC);
		writeInt(hintUses);
		writeInt(skinIndex);
		writeInt(pageIndex);
		writeInt(achievement1);
		writeInt(achievement2);
		writeInt(achievement3);
	}

	/**
	 * Mirror of serialize: every field must be read with the same width (4-byte int or 1-byte
	 * boolean) and in the same position it was written, or all later fields shift.
	 */
	private static void deserialize() {
		bufferPos = 0;
		version = readInt();
		soundEnabled = readBoolean();
		musicEnabled = readBoolean();
		vibrationEnabled = readBoolean();
		for (int i = 0; i < 99; i++) {
			scores[i] = readInt();
			bestScores[i] = readInt();
			bestCombos[i] = readInt();
		}
		multiPack0Unlocked = readInt();
		bonusOfferAnswered = readInt();
		coins = readInt();
		multiPack0Level = readInt();
		pack0Level = readInt();
		for (int i = 0; i < 99; i++) {
			moves[i] = readInt();
			bestMoves[i] = readInt();
			maxCombos[i] = readInt();
		}
		pack0Unlocked = readInt();
		extraLives = readInt();
		pack1Level = readInt();
		for (int i = 0; i < 99; i++) {
			times[i] = readInt();
			bestTimes[i] = readInt();
			maxTimes[i] = readInt();
		}
		pack1Unlocked = readInt();
		pack2Level = readInt();
		for (int i = 0; i < 99; i++) {
			stars[i] = readInt();
			bestStars[i] = readInt();
			maxStars[i] = readInt();
		}
		pack2Unlocked = readInt();
		pack3Level = readInt();
		for (int i = 0; i < 99; i++) {
			gems[i] = readInt();
			bestGems[i] = readInt();
			maxGems[i] = readInt();
		}
		pack3Unlocked = readInt();
		shuffleCount = readInt();
		shuffleBonus = readInt();
		skipCount = readInt();
		skipBonus = readInt();
		multiPack1Level = readInt();
		for (int i = 0; i < 99; i++) {
			levelScores[i] = readInt();
			bestLevelScores[i] = readInt();
			levelBestCombos[i] = readInt();
		}	
		multiPack1Unlocked = readInt();
		rankCount = readInt();	
		for (int i = 0; i < 99; i++) {
			rankedScore1[i] = readInt();
			rankedScore2[i] = readInt();
			rankedScore3[i] = readInt();
			rankedTime1[i] = readInt();
			rankedTime2[i] = readInt();
			rankedTime3[i] = readInt();
		}
		levelPackA = readInt();
		levelPackB = readInt();
		levelPackC = readInt();
		levelPackD = readInt();
		levelPackE = readInt();
		levelPackF = readInt();
		levelPackG = readInt();
		for (int i = 0; i < 99; i++) {
			rankedStars1[i] = readInt();
			rankedStars2[i] = readInt();
			rankedStars3[i] = readInt();
		}
		bonusA = readInt();
		bonusB = readInt();
		bonusC = readInt();
		hintUses = readInt();
		skinIndex = readInt();
		pageIndex = readInt();
		achievement1 = readInt();
		achievement2 = readInt();
		achievement3 = readInt();
	}
	
	/**
	 * Little-endian, low byte first. Example: 1001 is 0x000003E9, so it is stored as the bytes E9
	 * 03 00 00.
	 */
	private static void writeInt(int value) {
		saveBuffer[bufferPos++] = (byte)(value & 0xff);
		saveBuffer[bufferPos++] = (byte)((value >> 8) & 0xff);
		saveBuffer[bufferPos++] = (byte)((value >> 16) & 0xff);
		saveBuffer[bufferPos++] = (byte)((value >> 24) & 0xff);
	}
	
	/**
	 * Masking with 0xff stops Java's signed bytes from sign-extending; 0xE9 is -23 as a byte but
	 * 233 after the mask. The top byte shifted by 24 restores the sign, so negative ints
	 * round-trip.
	 */
	private static int readInt() {
		int result = saveBuffer[bufferPos++] & 0xff;
		result |= (saveBuffer[bufferPos++] & 0xff) << 8;
		result |= (saveBuffer[bufferPos++] & 0xff) << 16;
		result |= (saveBuffer[bufferPos++] & 0xff) << 24;
		return result;
	}
	
	private static void writeBoolean(boolean value) {
		if (value) {
			saveBuffer[bufferPos++] = (byte)1;
		}
		else {
			saveBuffer[bufferPos++] = (byte)0;
		}
	}
	
	/**
	 * Only a stored byte of exactly 1 reads as true; 0, 2 or 255 all read as false.
	 */
	private static boolean readBoolean() {
		boolean result = false;
		int source = saveBuffer[bufferPos++] & 0xff;
		if (source == 1) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Type 0 selects the scores table and type 1 the levelScores table. Any other type returns 0,
	 * and an index outside 0..98 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getScore(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = scores[index];
		}
		if (type == 1) {
			result = levelScores[index];
		}
		return result;
	}
	
	public static int getBestScore(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = bestScores[index];
		}
		if (type == 1) {
			result = bestLevelScores[index];
		}
		return result;
	}
	
	public static int getBestCombo(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = bestCombos[index];
		}
		if (type == 1) {
			result = levelBestCombos[index];
		}
		return result;
	}
	
	/**
	 * Types 0, 1 and 2 select moves, times and stars, the same tables recordResult writes for
	 * those types; any other type returns 0.
	 */
	public static int getMoves(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = moves[index];
		}
		if (type == 1) {
			result = times[index];
		}
		if (type == 2) {
			result = stars[index];
		}
		return result;
	}
	
	public static int getBestMoves(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = bestMoves[index];
		}
		if (type == 1) {
			result = bestTimes[index];
		}
		if (type == 2) {
			result = bestStars[index];
		}
		return result;
	}

	public static int getMaxCombo(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = maxCombos[index];
		}
		if (type == 1) {
			result = maxTimes[index];
		}
		if (type == 2) {
			result = maxStars[index];
		}
		return result;
	}
	
	/**
	 * Returns the first ranked slot of the table chosen by type (0 score, 1 time, 2 stars). It
	 * holds the smallest value recordResult has kept, or the computeDefault seed until a result
	 * arrives.
	 */
	public static int getRankedScore1(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = rankedScore1[index];
		}
		if (type == 1) {
			result = rankedTime1[index];
		}
		if (type == 2) {
			result = rankedStars1[index];
		}
		return result;
	}
	
	public static int getRankedScore2(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = rankedScore2[index];
		}
		if (type == 1) {
			result = rankedTime2[index];
		}
		if (type == 2) {
			result = rankedStars2[index];
		}		
		return result;
	}	

	public static int getRankedScore3(int index, int type) {
		int result = 0;
		if (type == 0) {
			result = rankedScore3[index];
		}
		if (type == 1) {
			result = rankedTime3[index];
		}
		if (type == 2) {
			result = rankedStars3[index];
		}		
		return result;
	}

	/**
	 * Records the latest score for a level and keeps the best score and best combo as running
	 * maxima; type 0 uses the scores tables and type 1 the levelScores tables.
	 */
	public static void updateScore(int index, int score, int maxCombo, int coins, int type) {
		if (type == 0)
		{
			scores[index] = score;
			// For scores a higher value is better, so the best is only ever raised, unlike
			// recordResult where lower counts win.
			if (bestScores[index] < score) bestScores[index] = score;
			if (bestCombos[index] < maxCombo) bestCombos[index] = maxCombo;
		}
		if (type == 1)
		{
			levelScores[index] =score;
			if (bestLevelScores[index] < score) bestLevelScores[index] = score;
			if (levelBestCombos[index] < maxCombo) levelBestCombos[index] = maxCombo;
		}
		// Every update triggers a full save, so each call rewrites the file.
		save();		
	}

	// Default ranking values: the level's base value, then about 1.3x it, then twice that step; capped at 99
	private static int computeDefault(int type, int level, int position) {
		int i = 0;
		if (type == 0) {
			i = LevelTargets.levelValues[level];
		}
		if (type == 1) {
			i = TimedLevelTargets.levelValues[level];
		}
		if (type == 2) {
			i = LevelTargets.levelValuesAlt[level];
		}
		if (position == 0) {
			i = i;
		}
		if (position == 1) {
			// Adding .9 before truncating rounds upward for most bases. Example with base 10:
			// position 1 gives (int)13.9 = 13, and position 2 gives 13 + 13 - 10 = 16.
			i = (int)((double)i * 1.3D + .9D);
		}
		if (position == 2) {
			int temp = (int)((double)i * 1.3D + .9D);
			i = temp + temp - i;
		}
		// Large bases saturate. Base 80 gives 104 for position 1 and 128 for position 2, and both
		// become 99.
		if (i >= 99) i = 99;
		return i;
	}
	
	/**
	 * Stores the last count for a level and, when bestCount is 1, merges it into the best value
	 * and the top-three ranking. Type 0 uses the moves tables, 1 the times tables and 2 the stars
	 * tables. maxCombo is kept as a running maximum in every case.
	 */
	public static void recordResult(int level, int count, int maxCombo, int bestCount, int type){
		int tempArray[] = new int[4];
		for (int i = 0; i <= 3; i++) {
			tempArray[i] = 0;
		}
		if (type == 0) {
			moves[level] = count;
			if (bestCount == 1) {
				// For counts a lower value is better; a stored 0 counts as "no best yet", so the
				// first recorded count always replaces it.
				if ((bestMoves[level] > count) || (bestMoves[level] == 0)) 
					bestMoves[level] = count;
				// Insert the new result into the top three; empty slots (0) sort last as 99
				tempArray[0] = count;
				tempArray[1] = rankedScore1[level];
				tempArray[2] = rankedScore2[level];
				tempArray[3] = rankedScore3[level];	
				for (int i = 1; i <= 3; i++) {
					if (tempArray[i] == 0) {
						tempArray[i] = 99;
					}
				}
				// Sorts the four values ascending. After any swap, i is set to -1 and the loop
				// breaks, so the outer i++ restarts the scan at 0; it stops only after a pass
				// finds no out-of-order pair. The count in slot 0 is not remapped, so a count of 0
				// sorts first.
				for (int i = 0; i <= 3; i++) {
					for (int j = (i + 1); j <= 3; j++) {
						if ((i != j) && (tempArray[i] > tempArray[j])) {
							int temp = tempArray[j];
							tempArray[j] = tempArray[i];
							tempArray[i] = temp;
							i = -1;
							break;
						}
					}
				}
				// Turns the 99 placeholders back into 0 so that empty ranks are stored as empty
				// again.
				for (int i = 1; i <= 3; i++) {
					if ((tempArray[i]) == 99) tempArray[i] = 0;
				}				
				// Only the three smallest of the four values are kept and the largest is dropped.
				// Example: count 12 with ranks 10, 0, 0 becomes [12, 10, 99, 99], sorts to [10,
				// 12, 99, 99] and stores 10, 12, 0.
				rankedScore1[level] = tempArray[0];
				rankedScore2[level] = tempArray[1];
				rankedScore3[level] = tempArray[2];
			}
			// Runs whether or not bestCount is 1, so the combo maximum updates even when the
			// ranking does not.
			if (maxCombos[level] < maxCombo) maxCombos[level] = maxCombo;
		}
		if (type == 1) {
			times[level] = count;		
			if (bestCount == 1) {
				if ((bestTimes[level] > count) || (bestTimes[level] == 0)) 
					bestTimes[level] = count;
				// Same merge as type 0, applied to the rankedTime tables.
				tempArray[0] = count;
				tempArray[1] = rankedTime1[level];
				tempArray[2] = rankedTime2[level];
				tempArray[3] = rankedTime3[level];	
				for (int i = 1; i <= 3; i++) {
					if (tempArray[i] == 0) {
						tempArray[i] = 99;
					}
				}
				for (int i = 0; i <= 3; i++) {
					for (int j = (i + 1); j <= 3; j++) {
						if ((i != j) && (tempArray[i] > tempArray[j])) {
							int temp = tempArray[j];
							tempArray[j] = tempArray[i];
							tempArray[i] = temp;
							i = -1;
							break;
						}
					}
				}
				for (int i = 1; i <= 3; i++) {
					if ((tempArray[i]) == 99) tempArray[i] = 0;
				}				
				rankedTime1[level] = tempArray[0];
				rankedTime2[level] = tempArray[1];
				rankedTime3[level] = tempArray[2];
			}	
			if (maxTimes[level] < maxCombo) maxTimes[level] = maxCombo;
		}
		if (type == 2) {
			stars[level] = count;		
			if (bestCount == 1) {
				if ((bestStars[level] > count) || (bestStars[level] == 0)) 
					bestStars[level] = count;
				// Same merge as type 0, applied to the rankedStars tables.
				tempArray[0] = count;
				tempArray[1] = rankedStars1[level];
				tempArray[2] = rankedStars2[level];
				tempArray[3] = rankedStars3[level];	
				for (int i = 1; i <= 3; i++) {
					if (tempArray[i] == 0) {
						tempArray[i] = 99;
					}
				}
				for (int i = 0; i <= 3; i++) {
					for (int j = (i + 1); j <= 3; j++) {
						if ((i != j) && (tempArray[i] > tempArray[j])) {
							int temp = tempArray[j];
							tempArray[j] = tempArray[i];
							tempArray[i] = temp;
							i = -1;
							break;
						}
					}
				}
				for (int i = 1; i <= 3; i++) {
					if ((tempArray[i]) == 99) tempArray[i] = 0;
				}				
				rankedStars1[level] = tempArray[0];
				rankedStars2[level] = tempArray[1];
				rankedStars3[level] = tempArray[2];
			}	
			if (maxStars[level] < maxCombo) maxStars[level] = maxCombo;
		}
		// Saves after every recorded result, rewriting the whole file.
		SaveData.save();		
	}
}
