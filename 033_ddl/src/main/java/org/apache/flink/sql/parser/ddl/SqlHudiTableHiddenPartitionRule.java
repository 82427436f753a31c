/*
 * Represents one partition rule in a Hudi table definition as a Calcite call node: an optional
 * transformation name, a required field, and an optional extra argument. The constructor
 * normalises the transformation, defaulting to "identity", and stores the field and the argument
 * in order in a node list. SQL output prints a bare field for identity rules and a function-style
 * call for the others.
 */
package org.apache.flink.sql.parser.ddl;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.calcite.sql.SqlCall;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlNodeList;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.SqlSpecialOperator;
import org.apache.calcite.sql.SqlWriter;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.calcite.util.ImmutableNullableList;

public class SqlHudiTableHiddenPartitionRule extends SqlCall {

  protected static final SqlOperator OPERATOR = new SqlSpecialOperator("PartitionRule", SqlKind.OTHER);

  private final String transformation;

  private final SqlNodeList args;

  public SqlHudiTableHiddenPartitionRule(
      @Nullable SqlNode transformation,
      SqlNode field,
      @Nullable SqlNode arg,
      SqlParserPos pos) {

    super(pos);
    // Lower-casing lets the equality check in unparse match "IDENTITY" or "Identity" too, and a
    // transformation written as BUCKET is stored as "bucket".
    this.transformation = transformation == null ? "identity" : transformation.toString().toLowerCase();
    this.args = new SqlNodeList(pos);
    // The field must stay at index 0, because unparse and getColumnName read it from there, and a
    // null field throws here.
    this.args.add(Objects.requireNonNull(field));
    if (arg != null) {
      this.args.add(arg);
    }
  }

  @Override
  public void unparse(
      SqlWriter writer, int leftPrec, int rightPrec) {

    // just for identity partition , just print field
    if (transformation.equals("identity")) {
      args.get(0).unparse(writer, leftPrec, rightPrec);
    } else {
      writer.literal(transformation);
      // print partition field
      writer.setNeedWhitespace(false);
      // The list frame prints separators only between items, so the output has the form
      // transformation(field, arg).
      final SqlWriter.Frame frame = writer.startList("(", ")");
      for (SqlNode arg : args) {
        writer.sep(",");
        arg.unparse(writer, 0, 0);
      }
      writer.endList(frame);
    }
  }


  @Override
  public @Nonnull
  SqlOperator getOperator() {
    return OPERATOR;
  }

  @Override
  public @Nonnull
  List<SqlNode> getOperandList() {
    // The operand list holds one element, the whole args list, not the field and the argument as
    // separate nodes.
    return ImmutableNullableList.of(args);
  }

  public String getColumnName() {
    return args.get(0).toString();
  }

  @Override
  public String toString() {
    // Unlike unparse, an identity rule still prints here in the call form identity(field).
    return transformation
        + "("
        + args.getList().stream().map(SqlNode::toString).collect(Collectors.joining(", "))
        + ")";
  }
}
