/*
 * Holds a list of EmojiParticle items guarded by the list's own monitor, and starts one
 * QueueConsumer thread for this view when start2 runs while stopped. addMessage, stop and resume
 * call notify on that monitor while holding it, to wake a thread waiting there. running and paused
 * are volatile, so changes to them are seen across threads.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalvavo.speedtest.netmaster.model.EmojiParticle;

import java.util.ArrayList;

public class CustomView extends View {
ArrayList<EmojiParticle> messages = new ArrayList<EmojiParticle>();

    volatile boolean running;
	volatile boolean paused;
	ParticleListener dataEditor;
	/**
	 * Returns the live list itself, not a copy.
	 */
	public ArrayList<EmojiParticle> getMessages() {
		return messages;
	}
	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomView(Context context) {
		this(context, null);
	}
	public CustomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void addMessage(EmojiParticle msg){
		synchronized(messages){
			messages.add(msg);
			// Wakes a waiting thread only while running; items added before start2 just sit in the
			// list.
			if(running){
				try {
					messages.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void start2(){
		// The running check stops repeated calls from starting more than one consumer thread.
		if(!running){
			running = true;
			startSendThread();
		}
	}

	/**
	 * Notifies only if the list is empty when checked; with items left, nothing is woken here.
	 */
	public void stop(){
		running = false;
		if(messages.size()==0){
			synchronized(messages){
				messages.clear();
				try {
					messages.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void pause(){
		paused = true;
	}

	public void resume(){
		paused = false;
		synchronized(messages){
			try {
				messages.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startSendThread(){
		new Thread(new QueueConsumer(this))
		.start();
	}

	public void clearMessages(){
		synchronized(messages){
			messages.clear();
		}
	}

	public void setDataEdIn(ParticleListener dataEdIn) {
		this.dataEditor = dataEdIn;
	}

}
