package com.velvalia;

import java.util.LinkedList;

/**
 * Thread-safe first-in first-out queue of received frames (video, audio or file data), each
 * kept as a copy of the bytes handed to addLast.
 */
public class AVFifo {

	private final LinkedList<byte[]> mList = new LinkedList<byte[]>();

	/**
	 * Queues a copy of the first size bytes of data; type is the stream IO type the frame came
	 * with. A negative size or one past the array queues nothing.
	 */
	public synchronized void addLast(int type, byte[] data, int size) {
		// type is not stored; each queue holds one kind of frame.
		if (data == null || size < 0 || size > data.length)
			return;
		// The data is copied, so the caller may reuse its buffer once this returns.
		byte[] copy = new byte[size];
		System.arraycopy(data, 0, copy, 0, size);
		mList.addLast(copy);
	}

	/** Takes the oldest frame, or null when the queue is empty. */
	public synchronized byte[] removeHead() {
		// The check and the removal happen under one lock, so two readers never take the same
		// frame.
		return mList.isEmpty() ? null : mList.removeFirst();
	}

	public synchronized void removeAll() {
		mList.clear();
	}

	public synchronized int getNum() {
		// A snapshot only: the count can change as soon as the lock is released.
		return mList.size();
	}

	public synchronized boolean isEmpty() {
		return mList.isEmpty();
	}
}
