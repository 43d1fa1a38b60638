/*
 * Plays the other side of an online match by writing straight to the database. The constructor
 * creates a room under Gaming, marks it Live, listens on the room's ToCreator list and posts a
 * Waiting entry with the channel and room key. send appends numbered messages to ToJoiner, begin
 * uses it for the opening exchange, and got looks through what the app has written back. leave
 * deletes the whole room.
 */
package com.obvora.drsudoku;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The other side of a match, played through the database stand-in as the room's creator. */
public class Opponent implements ChildEventListener {
	/**
	 * Node created by push() under Gaming; its generated key is what the Waiting entry points to.
	 */
	final DatabaseReference room;
	/**
	 * Every ToCreator message in arrival order, kept after its database node is deleted.
	 */
	final List<String> received = new ArrayList<String>();
	/**
	 * Key for the next ToJoiner message, counting 0, 1, 2 and so on across all sends.
	 */
	int iSent = 0;

	public Opponent(int channel) {
		final FirebaseDatabase database = FirebaseDatabase.getInstance();
		room = database.getReference("Gaming").push();
		room.child("Live").setValue("20261215000000");
		room.child("ToCreator").addChildEventListener(this);
		final Map<String, Object> waiting = new HashMap<String, Object>();
		waiting.put("channel", channel);
		waiting.put("status", 0);
		waiting.put("room", room.getKey());
		database.getReference("Waiting").push().setValue(waiting);
	}

	public void send(String message) {
		final Map<String, Object> post = new HashMap<String, Object>();
		// The key is the decimal count, so the third send writes key "2"; updateChildren adds it
		// beside earlier keys without replacing them.
		post.put(Integer.toString(iSent++), message);
		room.child("ToJoiner").updateChildren(post);
		Host.idle(100);
	}

	/** Answers the version check and the profile, then begins with this board. */
	public void begin(int version, GameBoard board) {
		send("R " + version);
		send("P 5 8000 Bob Smith");
		final StringBuilder b = new StringBuilder("B");
		// Cell i is row i / 9, column i % 9, so i = 10 is row 1, column 1. The message is "B"
		// followed by 81 cell numbers and then 81 solution values, all space-separated.
		for (int i = 0; i < 81; i++)
			b.append(' ').append(board.board[i / 9][i % 9].byNumber);
		for (int i = 0; i < 81; i++)
			b.append(' ').append(board.solution[i]);
		send(b.toString());
	}

	public boolean got(String prefix) {
		// Matches any message received so far, so a match can come from an older message even
		// after newer ones have arrived.
		for (String s : received)
			if (s.startsWith(prefix))
				return true;
		return false;
	}

	public void leave() {
		room.removeValue();
		Host.idle(100);
	}

	@Override
	public void onChildAdded(DataSnapshot snapshot, String previous) {
		received.add(snapshot.getValue(String.class));
		// Deleting each handled child keeps ToCreator empty, and the resulting removal event is
		// ignored below.
		room.child("ToCreator").child(snapshot.getKey()).removeValue();
	}

	@Override
	public void onChildChanged(DataSnapshot snapshot, String previous) {
	}

	@Override
	public void onChildMoved(DataSnapshot snapshot, String previous) {
	}

	@Override
	public void onChildRemoved(DataSnapshot snapshot) {
	}

	@Override
	public void onCancelled(DatabaseError error) {
	}
}
