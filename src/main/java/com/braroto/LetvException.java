/*
 * Checked exception whose message explains why an upload request was refused.
 */
package com.braroto;

public class LetvException extends Exception {
	
	public LetvException(String message){
		super(message);
	}

}
