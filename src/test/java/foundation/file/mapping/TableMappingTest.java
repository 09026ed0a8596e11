/*
 * Builds a TableMapping from the plan table's metadata and a list of titles. It checks the joined
 * names, placeholders and types of the matched fields, then walks them with first and next.
 */
package foundation.file.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import foundation.TestServer;
import foundation.persist.TableMetaCenter;

import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

/**
 * TableMapping matches file titles to the fields of a table read from the database.
 */
public class TableMappingTest {

	@Test
	public void keepsTheTitlesThatAreFieldsWithTheirPositions() throws Exception {
		TestServer.start();
		// The titles match fields without case and after trimming. The null title and remark match
		// no field of plan and are dropped.
		TableMapping mapping = new TableMapping(TableMetaCenter.getInstance().get("plan"), Arrays.asList("Code", null, " qty ", "remark"));

		assertEquals("code, qty", mapping.getFieldNames());
		// Matched titles keep their original spaces and are joined by ", ".
		assertEquals("Code,  qty ", mapping.getColumnnames());
		assertEquals("?, ?", mapping.getPlaceHolders());
		// The index counts positions in the title list, the null included, and a field with no
		// title gives -1.
		assertEquals(2, mapping.getColumnIndexByFieldName("QTY"));
		assertEquals(-1, mapping.getColumnIndexByFieldName("month"));
		assertEquals(Types.INTEGER, mapping.getFieldTypes()[1]);

		mapping.first();
		assertTrue(mapping.next());
		assertEquals("code", mapping.getFieldName());
		assertTrue(mapping.next());
		assertEquals("qty", mapping.getFieldName());
		assertFalse(mapping.next());
	}
}
