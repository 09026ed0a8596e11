/*
 * Checks how NamedSQL fills @{...} text variables and binds :name parameters, and that copies made
 * from a registered statement keep their own values.
 */
package foundation.persist.sql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NamedSQLTest {

	@Test
	public void writesTextVariablesAndBindsParameters() throws Exception {
		// @{tableName} is replaced by text everywhere. :a and :A become "?" and share one value,
		// while ':x' inside quotes is left alone.
		NamedSQL namedSQL = new NamedSQL("t", "select * from @{tableName} where a = :a and b = ':x' and c = :A and d = @{tableName}");
		namedSQL.setTableName("plan");
		namedSQL.setParam("a", 1);
		assertEquals("select * from plan where a = ? and b = ':x' and c = ? and d = plan", namedSQL.getSQL());
		// One value per "?", in placeholder order.
		assertEquals(Arrays.asList((Object) 1, 1), namedSQL.getParamValues());
	}

	@Test
	public void copiesKeepTheirOwnValues() throws Exception {
		NamedSQL.append(new NamedSQL("byFilter", "select 1 from x where @{filter}"));
		NamedSQL first = NamedSQL.getInstance("BYFILTER");
		first.setFilter("a = 1");
		NamedSQL copy = first.newInstance();
		copy.setFilter("b = 2");

		assertEquals("select 1 from x where a = 1", first.getSQL());
		assertEquals("select 1 from x where b = 2", copy.getSQL());
		// getInstance found the statement under BYFILTER, and setting a filter on its result left
		// the registered statement's filter empty.
		assertEquals("select 1 from x where ", NamedSQL.getInstance("byFilter").getSQL());
	}
}
