/*
 * Passes byte chunks from producers to a consumer through an unbounded blocking queue; dequeue
 * waits until a chunk arrives.
 */
package com.lanrario;

import java.util.concurrent.LinkedBlockingQueue;

public class ByteQueue {
	private LinkedBlockingQueue<byte[]> queue = null;
	
	public ByteQueue() {
		queue = new LinkedBlockingQueue<byte[]>();
	}
	
	public void enqueue(byte[] data) {
		queue.add(data);
	}

	public byte[] dequeue() throws InterruptedException {
		return queue.take();
	}
}
