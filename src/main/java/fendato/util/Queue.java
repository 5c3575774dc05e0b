package fendato.util;

import java.util.Vector;

/**
 * Queue is a subclass of Vector that implements queue
 * behavior.<p>
 *
 * @see java.util.Vector
 */
public class Queue extends Vector
{
	/**
	 * Remove the object at the front of the queue.
	 * If the Queue is empty, this method returns null.
	 */
	public Object dequeue() {
		// A null element cannot be told apart from an empty queue here, since both make dequeue
		// return null.
		if(size() > 0) {
			return remove(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Add an object to the end of the queue.
	 * Note this method is equivalent to a call to addElement.
	 */
	public void enqueue(Object o) {
		addElement(o);
	}

	/**
	 * Return the next object to be dequeued without removing it.
	 * If the Queue is empty, this method returns null.
	 */
	public Object peek() {
		// This is the same null-on-empty rule as dequeue, so peek never throws on an empty queue.
		if(size() > 0) {
			return elementAt(0);
		}
		else {
			return null;
		}
	}
}
