/*
 * Keeps the game's lasting state in fields and moves it to and from a single record in the store
 * named by STORE_NAME. The constructor reads record 1 when there is one. The setters and
 * storeSavedGame change only memory, and commit() writes everything through write() into record 1,
 * replacing it or adding it. read() and write() must keep the same fields in the same order,
 * because the record carries no field tags. getSavedGame() builds its SavedGame once from the
 * stored fields.
 */
package com.hyperkani.bubbles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Bouncer;

/**
 * The game's storage, one record in the phone's record store: the profile, the board put aside,
 * the level reached and the best level per score table. Changes stay in memory until commit().
 */
public class SaveData
{
	public static final String defaultTable = "default";
	private static final String STORE_NAME = "bubbles";

	private Options profile = new Options();
	private String savedBoard;
	private int savedLevel;
	private int savedBalls;
	private boolean savedHasNext;
	private int levelProgress;
	private Hashtable scores = new Hashtable();
	private Hashtable bonusScores = new Hashtable();
	private SavedGame session;

	public SaveData()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// Record ids start at 1, and commit adds a record only when the store is empty, so a
			// store with any records holds this one at id 1.
			if(store.getNumRecords() > 0)
				read(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			// Any failure, such as a record too short for read(), keeps the fields read so far and
			// leaves the rest at their defaults.
			BubblesMIDlet.log.write("Storage not read: " + e);
		}
	}

	public Options getProfile() {return profile;}

	public void saveSettings(boolean sound, boolean music, boolean background, String name, boolean vibrate)
	{
		profile.soundOn = sound;
		profile.musicOn = music;
		profile.backgroundOn = background;
		profile.name = name;
		profile.vibrateOn = vibrate;
	}

	/**
	 * The same object on each call, read from the stored board, until resetSession().
	 */
	public SavedGame getSavedGame()
	{
		// clearSavedGame does not touch a session that is already built; resetSession() is needed
		// before the stored fields are read again.
		if(session == null)
		{
			session = new SavedGame();
			session.bubbleData = savedBoard;
			session.level = savedLevel;
			session.ballsLeft = savedBalls;
			session.hasNextBubble = savedHasNext;
		}
		return session;
	}

	/**
	 * Writes the bubbles as bubbleData, entries joined by ';', each index-x-y-kind-attachment (9
	 * for none), and keeps the level reached as level progress.
	 */
	public void storeSavedGame(SavedGame game)
	{
		StringBuffer data = new StringBuffer();
		for(int i = 0; i < game.bubbles.size(); i++)
		{
			Bouncer b = (Bouncer)game.bubbles.elementAt(i);
			if(i > 0)
				data.append(';');
			data.append(b.getIndex()).append('-').append(b.getX()).append('-').append(b.getY()).append('-')
				.append(b.getKind()).append('-').append(b.isAttached() ? b.getAttachmentType() : 9);
		}
		// An empty bubbles vector gives an empty string rather than null, so the menu still offers
		// Continue.
		game.bubbleData = data.toString();
		savedBoard = game.bubbleData;
		savedLevel = game.level;
		savedBalls = game.ballsLeft;
		savedHasNext = game.hasNextBubble;
		// Level progress follows every save, even one at a lower level.
		levelProgress = game.level;
	}

	/**
	 * write() then stores no board, and a later read leaves savedBoard null.
	 */
	public void clearSavedGame() {savedBoard = null;}
	public void clearLevelProgress() {levelProgress = 0;}
	public void resetSession() {session = null;}
	public void submitScore(int level, String table) {keepBest(scores, level, table);}
	public void submitBonusScore(int level, String table) {keepBest(bonusScores, level, table);}

	private static void keepBest(Hashtable best, int level, String table)
	{
		Integer old = (Integer)best.get(table);
		// Only a higher level replaces the best: with 5 stored, submitting 5 keeps 5, and
		// submitting 7 stores 7.
		if(old == null || old.intValue() < level)
			best.put(table, new Integer(level));
	}

	void commit()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			write(new DataOutputStream(bytes));
			// The record is built in full before the store is opened.
			byte record[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if(store.getNumRecords() > 0)
				store.setRecord(1, record, 0, record.length);
			else
				store.addRecord(record, 0, record.length);
			store.closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			// The fields in memory stay as they were, so a later commit writes them again.
			BubblesMIDlet.log.write("Storage not written: " + e);
		}
		catch(IOException e)
		{
			BubblesMIDlet.log.write("Storage not written: " + e);
		}
	}

	private void write(DataOutputStream out) throws IOException
	{
		out.writeUTF(profile.name);
		out.writeBoolean(profile.soundOn);
		out.writeBoolean(profile.musicOn);
		out.writeBoolean(profile.backgroundOn);
		out.writeBoolean(profile.vibrateOn);
		out.writeInt(levelProgress);
		// This flag tells read() whether the four board fields follow.
		out.writeBoolean(savedBoard != null);
		if(savedBoard != null)
		{
			out.writeUTF(savedBoard);
			out.writeInt(savedLevel);
			out.writeInt(savedBalls);
			out.writeBoolean(savedHasNext);
		}
		writeTable(out, scores);
		writeTable(out, bonusScores);
	}

	private void read(DataInputStream in) throws IOException
	{
		profile.name = in.readUTF();
		profile.soundOn = in.readBoolean();
		profile.musicOn = in.readBoolean();
		profile.backgroundOn = in.readBoolean();
		profile.vibrateOn = in.readBoolean();
		levelProgress = in.readInt();
		// When the flag is false, the board fields keep their current values.
		if(in.readBoolean())
		{
			savedBoard = in.readUTF();
			savedLevel = in.readInt();
			savedBalls = in.readInt();
			savedHasNext = in.readBoolean();
		}
		readTable(in, scores);
		readTable(in, bonusScores);
	}

	private static void writeTable(DataOutputStream out, Hashtable best) throws IOException
	{
		// The count comes first, then a name and a level for each entry; readTable does not depend
		// on the Hashtable's order.
		out.writeInt(best.size());
		for(Enumeration e = best.keys(); e.hasMoreElements();)
		{
			String table = (String)e.nextElement();
			out.writeUTF(table);
			out.writeInt(((Integer)best.get(table)).intValue());
		}
	}

	private static void readTable(DataInputStream in, Hashtable best) throws IOException
	{
		// Entries are added to the given table, which is not cleared first.
		for(int n = in.readInt(); n > 0; n--)
			best.put(in.readUTF(), new Integer(in.readInt()));
	}
}
