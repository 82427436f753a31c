/*
 * Checks how SqlHudiTableHiddenPartitionRule renders. SQL unparsing quotes the column with the
 * dialect's backticks and writes the transform name in lower case, while toString leaves the
 * column unquoted. A rule without a transform is the identity rule and unparses to the bare
 * column, and a rule without a column cannot be built.
 */
package org.apache.flink.sql.parser.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlLiteral;
import org.apache.calcite.sql.SqlNodeList;
import org.apache.calcite.sql.dialect.MysqlSqlDialect;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.junit.jupiter.api.Test;

class SqlHudiTableHiddenPartitionRuleTest {

  private static final SqlParserPos POS = SqlParserPos.ZERO;

  @Test
  void bucketRuleUnparsesWithParenthesesAloneAndInAList() {
    SqlHudiTableHiddenPartitionRule rule = new SqlHudiTableHiddenPartitionRule(
        new SqlIdentifier("BUCKET", POS), new SqlIdentifier("id", POS),
        SqlLiteral.createExactNumeric("16", POS), POS);

    // The transform identifier was given as BUCKET yet unparses lower case, with the numeric
    // argument after the column.
    assertEquals("bucket(`id`, 16)", rule.toSqlString(MysqlSqlDialect.DEFAULT).getSql());
    assertEquals("id", rule.getColumnName());
    assertEquals("bucket(id, 16)", rule.toString());

    SqlHudiTableHiddenPartitionRule days = new SqlHudiTableHiddenPartitionRule(
        new SqlIdentifier("days", POS), new SqlIdentifier("ts", POS), null, POS);
    SqlNodeList partitionedBy = new SqlNodeList(POS);
    partitionedBy.add(rule);
    partitionedBy.add(days);
    // Inside a node list the rules are joined by a comma and a space.
    assertEquals("bucket(`id`, 16), days(`ts`)",
        partitionedBy.toSqlString(MysqlSqlDialect.DEFAULT).getSql());
  }

  @Test
  void identityRuleUnparsesAsBareFieldAndNeedsAField() {
    SqlHudiTableHiddenPartitionRule identity = new SqlHudiTableHiddenPartitionRule(
        null, new SqlIdentifier("dt", POS), null, POS);

    assertEquals("`dt`", identity.toSqlString(MysqlSqlDialect.DEFAULT).getSql());
    // toString names the identity transform explicitly, although the SQL output leaves it out.
    assertEquals("identity(dt)", identity.toString());
    // With both transform and column null, construction fails with a NullPointerException.
    assertThrows(NullPointerException.class,
        () -> new SqlHudiTableHiddenPartitionRule(null, null, null, POS));
  }
}
