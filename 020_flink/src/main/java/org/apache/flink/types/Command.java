package org.apache.flink.types;

import java.io.Serializable;

/**
 * Command definition: delete or add.
 */
public enum Command implements Serializable{
	/**
	 * Declaration order fixes the ordinals: Delete is 0, Add is 1.
	 */
	Delete,
	Add;
}
