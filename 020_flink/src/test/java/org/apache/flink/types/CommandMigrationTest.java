/*
 * Pins the ordinal of each Command constant, Delete at 0 and Add at 1, and checks that a class can
 * implement Migration without declaring any methods of its own.
 */
package org.apache.flink.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.flink.util.Migration;
import org.junit.jupiter.api.Test;

class CommandMigrationTest {

	static class MigratingOperation implements Migration {
	}

	@Test
	void commandOrdinalsAndMigrationMarker() {
		assertEquals(1, Command.valueOf("Add").ordinal());
		assertEquals(0, Command.valueOf("Delete").ordinal());
		assertTrue(new MigratingOperation() instanceof Migration);
	}
}
