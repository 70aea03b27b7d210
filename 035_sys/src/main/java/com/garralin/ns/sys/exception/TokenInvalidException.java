/*
 * Runtime exception for a rejected token; it uses a fixed invalid-or-expired message unless a
 * message is given.
 */
package com.garralin.ns.sys.exception;

public class TokenInvalidException extends RuntimeException {

	private static final long serialVersionUID = 3703237219831030417L;

	  public TokenInvalidException() {
	        super("无效token或token已过期");
	    }

	  public TokenInvalidException(String message) {
	        super(message);
	    }
}
