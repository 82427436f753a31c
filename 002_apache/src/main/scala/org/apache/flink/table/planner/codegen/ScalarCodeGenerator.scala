/*
 * Turns a CREATE SCALAR FUNCTION statement into Java source text for a class that extends
 * ScalarFunction and has one eval method. When the object is built, every argument and declared
 * variable is mapped to a RexLocalRef and a writable flag in variableScope, and the
 * ScalarExprGenerator resolves names through that map. cookCode then produces the parameter list,
 * the declarations (parseDeclare) and the statement body (parseStatements) before it reads the
 * reusable code that expression generation stored in the shared CodeGeneratorContext. Each
 * statement is type-checked through checkCasts and rejected with a CodeGenException that carries
 * the parser position.
 */
package org.apache.flink.table.planner.codegen

import org.apache.calcite.rex.{RexCall, RexFieldAccess, RexLocalRef, RexNode}
import org.apache.calcite.sql.SqlDataTypeSpec
import org.apache.calcite.sql.parser.SqlParserPos
import org.apache.flink.sql.parser.ddl.SqlCreateScalarFunction
import org.apache.flink.sql.parser.ddl.scalar.SqlScalarStatement
import org.apache.flink.sql.parser.ddl.scalar.statements._
import org.apache.flink.table.api.TableConfig
import org.apache.flink.table.functions.ScalarFunction
import org.apache.flink.table.planner.calcite.{FlinkPlannerImpl, FlinkTypeFactory}
import org.apache.flink.table.planner.codegen.GeneratedExpression.{ALWAYS_NULL, NEVER_NULL, NO_CODE}
import org.apache.flink.table.planner.codegen.scalar.ScalarExprGenerator
import org.apache.flink.table.planner.functions.sql.FlinkSqlOperatorTable
import org.apache.flink.table.runtime.typeutils.TypeCheckUtils
import org.apache.flink.table.types.DataType
import org.apache.flink.table.types.logical._
import org.apache.flink.table.types.logical.utils.LogicalTypeCasts
import org.apache.flink.table.types.utils.TypeConversions

import java.util.UUID

import scala.collection.JavaConverters._

/**
 * Scalar function code generator. Parses the sql statement and
 * generates the source code of the function class.
 *
 * @param scsf CREATE SCALAR FUNCTION sql.
 */
class ScalarCodeGenerator(scsf: SqlCreateScalarFunction, flinkPlannerImpl: FlinkPlannerImpl) {

  /**
   * Built at construction and declared before context and ecg, because ecg receives this map and
   * would get null if it were initialised later. Arguments take local-ref indexes from their
   * position and declared variables continue after them. For example, arguments a and b with
   * DECLARE x give a=0, b=1, x=2. The flag is false for arguments (read-only) and true for
   * declared variables (assignable).
   */
  val variableScope: Map[String, (RexNode, Boolean)] = {
    val typeFactory = flinkPlannerImpl.getOrCreateSqlValidator().getTypeFactory
    val args =
      scsf.getArguments.asScala.zipWithIndex.map(x => {
        // Argument types are derived as nullable here regardless of the spec, so an argument may
        // hold null inside the generated code.
        val nodeRelDataType = x._1.getDataTypeSpec.deriveType(
          flinkPlannerImpl.getOrCreateSqlValidator(), true)
        val rexNode = new org.apache.calcite.rex.RexBuilder(typeFactory)
          .makeLocalRef(nodeRelDataType, x._2)
        (x._1.getIdentifier.toString -> (rexNode, false))
      }).toMap

    // toMap keeps only one entry per name, so a repeated name shrinks the map. For example, (a
    // INT, a INT) yields size 1 against a list size of 2.
    if (args.size != scsf.getArguments.size()) {
      throw new CodeGenException("Found variable name duplicates in function argument.")
    }

    val declare =
      scsf
        .getDeclareStatement
        .getDeclareList
        .asScala
        .zipWithIndex
        .map(
          x => {
            val varName = x._1.getIdentifier.toString
            // A declared variable may not reuse an argument's name, so the merge below never
            // overwrites an entry.
            if (args.contains(varName)) {
              throw new CodeGenException(
                s"Variable '$varName' already exist in function argument.")
            }
            val nodeRelDataType = x._1.getDataTypeSpec.deriveType(
              flinkPlannerImpl.getOrCreateSqlValidator(), true)
            // The index is offset by the argument count so that findVariable can tell arguments
            // and declared variables apart by index alone.
            val rexNode = new org.apache.calcite.rex.RexBuilder(typeFactory)
              .makeLocalRef(nodeRelDataType, x._2 + args.size)
            (varName -> (rexNode, true))
          }
        ).toMap

    // The same size comparison as above catches a name declared twice in the DECLARE section.
    if (declare.size != scsf.getDeclareStatement.getDeclareList.size()) {
      throw new CodeGenException("Found variable name duplicates in declare section.")
    }

    val scope: Map[String, (RexNode, Boolean)] = args ++ declare
    scope.foreach(
      x => {
        val logicalType = FlinkTypeFactory.toLogicalType(x._2._1.getType)
        // Any argument or declared variable of RAW or MULTISET type aborts generation before any
        // code is produced.
        if (TypeCheckUtils.isRaw(logicalType) || TypeCheckUtils.isMultiset(logicalType)) {
          throw new CodeGenException(s"'${logicalType.getTypeRoot}' " +
            s"data type is not supported yet.")
        }
      }
    )
    scope
  }

  /**
   * Collects member, local-variable, per-record and init code while expressions are generated.
   * That code is read only at the end of cookCode.
   */
  private val context = new CodeGeneratorContext(
    TableConfig.getDefault,
    Thread.currentThread().getContextClassLoader)

  private val ecg = new ScalarExprGenerator(context, true, variableScope)


  /**
   * Declarations and body are generated before the context's reusable sections are read, because
   * generating expressions adds to those sections. Reading them first would drop the code the
   * expressions depend on.
   */
  def cookCode(): String = {
    val dataHintClass = classOf[org.apache.flink.table.annotation.DataTypeHint].getCanonicalName
    val functionHintClass = classOf[org.apache.flink.table.annotation.FunctionHint].getCanonicalName
    // FunctionHint(input={@DataTypeHint("DECIMAL(5,2)"),@DataTypeHint("DECIMAL(5,2)")})
    val inputHint: String =
      // Hints appear in argument order, matching the eval parameter order built below.
      scsf.getArguments.asScala
        .map(x => s"""@$dataHintClass("${x.getDataTypeSpec.toString}")""")
        .mkString("{", ",", "}")

    // Each parameter is written as the Java conversion class of its type, using the spec's own
    // nullability, followed by the escaped name, and the parameters are joined with commas.
    val args: String = scsf.getArguments.asScala.toArray
      .map(x => (x.getIdentifier.toString,
        sqlTypeToDataType(x.getDataTypeSpec).getConversionClass.getCanonicalName))
      .map(x => s"${x._2} ${ecg.javaEscape(x._1)}").mkString(",")

    val declare = parseDeclare(scsf.getDeclareStatement)

    val body = parseStatements(scsf.getStatements)

    // The return type hint uses the SQL text of the RETURNS type spec.
    val typeHint =
      s"""@$dataHintClass("${scsf.getReturns.toString}")""".stripMargin

    val returnType = sqlTypeToDataType(scsf.getReturns).getConversionClass.getCanonicalName

    val scalarClass = classOf[ScalarFunction].getCanonicalName

    // Member code is placed inside eval rather than at class level, so field modifiers must be
    // removed for the text to compile as local declarations.
    val reusableMemberCode = context.reuseMemberCode()
      .replaceAll("private", "") // drop the access modifier
      .replaceAll("transient", "") // the member code shouldn't transient

    // The class is named after the function identifier. Because every reusable section sits inside
    // eval, member and init code run again on each call.
    s"""
       |public class ${scsf.getFunctionIdentifier.toString} extends $scalarClass{
       |   @$functionHintClass(input = $inputHint)
       |   public $typeHint $returnType eval($args) throws Exception{
       |     $reusableMemberCode
       |     ${context.reuseLocalVariableCode()}
       |     ${context.reusePerRecordCode()}
       |     ${context.reuseInitCode()}
       |     $declare
       |     $body
       |   }
       |}""".stripMargin
  }

  /**
   * For each declared variable, emits its initialiser code, a declaration set to null, and a
   * guarded assignment. Variables use the boxed conversion class so that null is a legal value.
   */
  private def parseDeclare(declareStatement: SqlScalarDeclareStatement): String = {
    declareStatement.getDeclareList.asScala.map(
      x => {
        val dataType = sqlTypeToDataType(x.getDataTypeSpec)
          .getConversionClass.getCanonicalName
        val variable = ecg.javaEscape(x.getIdentifier.toString)

        // The declared SQL type becomes the expected type when the initialiser is turned into a
        // RexNode.
        val relDataType = x.getDataTypeSpec.deriveType(flinkPlannerImpl.validator)

        // ALWAYS_NULL marks the value as null, so the guarded assignment below is skipped and the
        // variable stays null.
        val expression = if (x.getInitExpression == null) {
          // if declare with out default value, set null as default value expression.
          GeneratedExpression("null", ALWAYS_NULL, NO_CODE, new NullType)
        } else {
          // create rexNode from default value expression
          val rexNode = flinkPlannerImpl.relExpression(x.getInitExpression, variableScope, relDataType)
          // convert to generated expression and deepCopy the generated code.
          ecg.generateExpression(rexNode).deepCopyExternal
        }

        // Only a real initialiser is type-checked, since a variable without one keeps null.
        if (x.getInitExpression != null) {
          checkCasts(
            x.getInitExpression.getParserPosition,
            expression.resultType,
            sqlTypeToLogicalType(x.getDataTypeSpec),
            s"variable '${x.getIdentifier.toString}' type do not match with expression type")
        }

        s"""
             |${expression.code}
             |$dataType $variable = null;
             |if (!${expression.nullTerm}) $variable = ${ecg.transformGenExpr(expression)};
             |
         """.stripMargin
      }
    ).mkString("")
  }

  /**
   * Maps each statement to Java text and concatenates the results in order. Loop and branch
   * statements call this method again for their nested blocks, so nesting in SQL becomes nesting
   * in Java.
   */
  private def parseStatements(statements: java.util.List[SqlScalarStatement]): String = {
    statements.asScala.map(
      { case statement: SqlScalarReturnStatement =>

        val returnExpression = statement.getReturnExpression
        // The RETURNS type is passed as the expected type so the expression is resolved against
        // it.
        val returnRelDataType = scsf.getReturns.deriveType(flinkPlannerImpl.validator)
        val rexNode = flinkPlannerImpl.relExpression(
          returnExpression, variableScope, returnRelDataType)
        val generatedExpression = ecg.generateExpression(rexNode)

        checkCasts(
          returnExpression.getParserPosition,
          generatedExpression.resultType,
          sqlTypeToLogicalType(scsf.getReturns),
          s"return type of scalar function do not match of expression type")

        // A null result returns null from eval, while any other result returns the converted
        // value.
        s"""
             |${generatedExpression.code}
             |if (${generatedExpression.nullTerm}){
             |   return null;
             |} else {
             |   return ${ecg.transformGenExpr(generatedExpression)};
             |}""".stripMargin

      // The assignment target is resolved against the scope and then handled by shape: a plain
      // variable, a row field, or an ITEM element of an array or map.
      case statement: SqlScalarAssigmentStatement =>
        flinkPlannerImpl.relExpression(statement.getTarget, variableScope) match {
          case localRef: RexLocalRef =>
            // findVariable maps the local-ref index back to the variable name and its writable
            // flag.
            val (variableName, (rexNode, canBeModified)) = findVariable(localRef)
            val variableType = FlinkTypeFactory.toLogicalType(rexNode.getType)
            val exprRexNode = flinkPlannerImpl.relExpression(
              statement.getExpression, variableScope, rexNode.getType)
            val expr = ecg.generateExpression(exprRexNode).deepCopyExternal()

            checkCasts(
              statement.getExpression.getParserPosition,
              expr.resultType,
              variableType,
              s"variable '$variableName' type do not match with expression type")

            // The type check runs first, so a mistyped assignment to an argument reports the type
            // error rather than the read-only error.
            checkModify(statement.getExpression.getParserPosition, variableName, canBeModified)

            // When the new value is null, the assignment is skipped and the variable keeps its
            // previous value; it is not set to null.
            s"""
                 |${expr.code}
                 |if (!${expr.nullTerm})
                 |${ecg.javaEscape(variableName)} = ${ecg.transformGenExpr(expr)};
                 |""".stripMargin
          case rexNode: RexFieldAccess =>
            // With nested false, this returns the row that holds the final field, not the field
            // itself, so setField can be called on it.
            val target = recursiveRexFieldAccess(rexNode, statement.getParserPosition)
            val rowType = target.resultType.asInstanceOf[RowType]
            val rowIndexType = rowType.getTypeAt(rexNode.getField.getIndex)

            val exprRexNode = flinkPlannerImpl.relExpression(
              statement.getExpression, variableScope, rexNode.getField.getType)
            val expr = ecg.generateExpression(exprRexNode).deepCopyExternal()

            checkCasts(
              statement.getExpression.getParserPosition,
              expr.resultType,
              rowIndexType,
              s"variable row access type do not match with expression type")

            val rowIndex = rexNode.getField.getIndex

            // The field is written only when both the value and the containing row are non-null.
            s"""
                 |${expr.code}
                 |if (!${expr.nullTerm} && !${target.nullTerm})
                 |${target.resultTerm}.setField($rowIndex, ${ecg.transformGenExpr(expr)});""".stripMargin

          case rexNode: RexCall =>
            rexNode.op match {
              case FlinkSqlOperatorTable.ITEM =>
                // With nested false, an array target yields the element access term but keeps the
                // array type, while a map target yields the map itself with the map type.
                val target = rexCallRecursive(rexNode, statement.getParserPosition)
                val logicalType = target.resultType
                // For arrays, the value is checked against the element type of the array reached
                // by the target.
                if (TypeCheckUtils.isArray(logicalType)) {
                  val exprRexNode = flinkPlannerImpl.relExpression(
                    statement.getExpression, variableScope, rexNode.`type`)
                  val expr = ecg.generateExpression(exprRexNode).deepCopyExternal()

                  checkCasts(
                    statement.getParserPosition,
                    expr.resultType,
                    logicalType.asInstanceOf[ArrayType].getElementType,
                    "array element type do not match with expression type")

                  // The target's null term includes the bounds test, so an out-of-range index or a
                  // null array skips the write without failing.
                  s"""
                       |${expr.code}
                       |${target.code}
                       |if (!${expr.nullTerm} && !${target.nullTerm})
                       |${target.resultTerm} = ${ecg.transformGenExpr(expr)};
                       |""".stripMargin

                } else if (TypeCheckUtils.isMap(logicalType)) {
                  val mapType = logicalType.asInstanceOf[MapType]
                  // The key is operand 1 of the outermost ITEM call and is generated separately,
                  // so it can be passed to put or remove.
                  val index = ecg.generateExpression(rexNode.operands.get(1))
                  checkCasts(
                    statement.getExpression.getParserPosition,
                    index.resultType,
                    mapType.getKeyType,
                    s"map key type do not match with index expression")

                  val exprRexNode = flinkPlannerImpl.relExpression(
                    statement.getExpression, variableScope, rexNode.`type`)
                  val expr = ecg.generateExpression(exprRexNode).deepCopyExternal()
                  checkCasts(
                    statement.getExpression.getParserPosition,
                    expr.resultType,
                    mapType.getValueType,
                    s"map value type do not match with index expression")

                  val key = ecg.transformGenExpr(index)
                  expr.resultType match {
                    // Assigning a NULL literal removes the key instead of storing null. For
                    // example, m['k'] = NULL becomes a remove of 'k'.
                    case _: NullType =>
                      s"""
                         |${index.code}
                         |${target.code}
                         |${target.resultTerm}.remove($key);""".stripMargin
                    case _ =>
                      val value = ecg.transformGenExpr(expr)
                      // The guard tests the map reference directly instead of target.nullTerm,
                      // because that term is also true when the key is absent and would block
                      // inserting a new key.
                      s"""
                         |${expr.code}
                         |${index.code}
                         |${target.code}
                         |if (!${expr.nullTerm} && ${target.resultTerm} != null)
                         |${target.resultTerm}.put($key, $value);""".stripMargin

                  }
                } else {
                  // ITEM on a value that is neither an array nor a map is rejected.
                  throw new CodeGenException(s"Pos " +
                    s"${statement.getTarget.getParserPosition}, variable not array or map.")
                }

              case _ =>
                // Operators other than ITEM cannot be assignment targets.
                throw new CodeGenException(s"Pos ${statement.getTarget.getParserPosition}, " +
                  s"unsupported assigment type  '${statement.getTarget}'.")
            }

          case _ =>
            // Any other target shape, such as a literal or a function call result, is rejected.
            throw new CodeGenException(s"Pos ${statement.getTarget.getParserPosition}, " +
              s"unsupported assigment type '${statement.getTarget}'.")
        }

      // The target must be an array, and the loop variable must be a declared (writable) variable
      // whose type accepts the array's element type.
      case statement: SqlScalarArrayForEachStatement =>
        val targetRexNode = flinkPlannerImpl.relExpression(statement.getTarget, variableScope)
        val target = ecg.generateExpression(targetRexNode)
        if (!TypeCheckUtils.isArray(target.resultType)) {
          throw new CodeGenException(
            s"Pos. ${statement.getTarget.getParserPosition}, ForEach target is not array.")
        }

        val variable = statement.getIdentifier.getSimple
        // A missing name and an argument name fail with the same message, because the second tuple
        // element is the writable flag.
        if (!variableScope.contains(variable) || !variableScope(variable)._2) {
          throw new CodeGenException(s"Pos ${statement.getIdentifier.getParserPosition}, " +
            s"variable '$variable' is not declared or immutable.")
        }

        // The loop variable is typed with the default conversion class of its SQL type.
        val varType = FlinkTypeFactory
          .toLogicalType(variableScope(variable)._1.getType).getDefaultConversion.getCanonicalName

        checkCasts(
          statement.getTarget.getParserPosition,
          target.resultType.asInstanceOf[ArrayType].getElementType,
          FlinkTypeFactory.toLogicalType(variableScope(variable)._1.getType),
          s"variable '$variable' type not match with array element type")

        // A null array skips the whole loop.
        s"""
             |if (!(${target.nullTerm}))
             |for ($varType ${ecg.javaEscape(variable)} : ${target.resultTerm}){
             |   ${parseStatements(statement.getStatements())}
             |}""".stripMargin

      // The condition must be boolean. A null condition is treated as false and ends the loop, and
      // an EXIT inside the body breaks out of this Java while.
      case statement: SqlScalarWhileLoopStatement =>
        val condition = ecg.generateExpression(
          flinkPlannerImpl.relExpression(statement.getCondition, variableScope))

        checkCasts(
          statement.getParserPosition,
          condition.resultType,
          new BooleanType(),
          "while statement expression must be boolean type")

        // the condition is evaluated before each pass, so CONTINUE tests it again
        s"""
             |while (true) {
             |  ${condition.code}
             |  if (${condition.nullTerm} || !${condition.resultTerm}) break;
             |  ${parseStatements(statement.getStatements)}
             |}""".stripMargin

      // All condition code is gathered in initCode and emitted before the if/else-if chain,
      // because Java allows no statements between branches. As a result, every condition's code
      // runs before any branch body is chosen.
      case statement: SqlScalarIfElseStatement =>
        var initCode = ""
        var resultCode = ""

        val firstCondition = statement.getFirstConditionNode.getCondition
        val condition = ecg.generateExpression(
          flinkPlannerImpl.relExpression(firstCondition, variableScope))

        checkCasts(
          statement.getParserPosition,
          condition.resultType,
          new BooleanType(),
          "if-else statement operate with boolean condition")

        // A null first condition counts as false, so control falls through to the next branch.
        resultCode +=
          s"""
             |if (!(${condition.nullTerm}) && ${condition.resultTerm}){
             |  ${parseStatements(statement.getFirstConditionNode.getStatements)}
             |}""".stripMargin
        initCode += condition.code

        // A null or empty else-if list adds no branches.
        if (statement.getElseIfConditionNode != null && statement.getElseIfConditionNode.size > 0) {
          statement.getElseIfConditionNode.asScala.foreach(
            x => {
              val condition = ecg.generateExpression(
                flinkPlannerImpl.relExpression(x.getCondition, variableScope))
              checkCasts(
                statement.getParserPosition,
                condition.resultType,
                new BooleanType(),
                "if-else statement operate with boolean condition")

              initCode += condition.code
              // Each else-if, like the first condition, treats null as false and is appended in
              // declaration order.
              resultCode +=
                s"""
                     |else if (!(${condition.nullTerm}) && ${condition.resultTerm}){
                     |  ${parseStatements(x.getStatements)}
                     |}""".stripMargin
            }
          )
        }

        // The else block is appended only when it has statements.
        if (statement.getElseStatements != null && statement.getElseStatements.size() > 0) {
          resultCode +=
            s"""
                 |else{
                 |  ${parseStatements(statement.getElseStatements)}
                 |}""".stripMargin
        }

        s"""
             |$initCode
             |$resultCode""".stripMargin

      case statement: SqlScalarForLoopStatement =>
        val start = ecg.generateExpression(
          flinkPlannerImpl.relExpression(statement.getStart, variableScope))

        val end = ecg.generateExpression(
          flinkPlannerImpl.relExpression(statement.getEnd, variableScope))

        // Without a STEP clause, the step is a non-null int literal 1 with a known constant value.
        val step = if (statement.getStep == null) {
          GeneratedExpression("((int)1)", NEVER_NULL, NO_CODE, new IntType(false), Option(1))
        } else {
          ecg.generateExpression(flinkPlannerImpl.relExpression(statement.getStep, variableScope))
        }

        // Start, end and step must each be compatible with INT; nullability is ignored by
        // checkCasts.
        Seq(start, end, step).foreach(
          i =>
            checkCasts(
              statement.getParserPosition,
              i.resultType,
              new IntType(),
              "'FOR' loop operate only with integer type")
        )

        val variable = statement.getIdentifier.getSimple

        // The loop counter must be a declared variable, because arguments are read-only and are
        // rejected here.
        checkVarExist(statement.getIdentifier.getParserPosition, variable, true)

        checkCasts(
          statement.getIdentifier.getParserPosition,
          FlinkTypeFactory.toLogicalType(variableScope(variable)._1.getType),
          new IntType(),
          "for loop statement require integer variable")
        // Both bounds are inclusive. Reverse with start 5, end 1, step 2 visits 5, 3, 1; forward
        // with start 1, end 5, step 2 visits 1, 3, 5. The declared variable keeps its last value
        // after the loop, which is 7 in the forward case.
        val loopDefinition = if (statement.isReverse) {
          s"for (${ecg.javaEscape(variable)} = ${start.resultTerm}; " +
            s"${ecg.javaEscape(variable)} >= ${end.resultTerm}; " +
            s"${ecg.javaEscape(variable)} -= ${step.resultTerm})"
        } else {
          s"for (${ecg.javaEscape(variable)} = ${start.resultTerm}; " +
            s"${ecg.javaEscape(variable)} <= ${end.resultTerm}; " +
            s"${ecg.javaEscape(variable)} += ${step.resultTerm})"
        }

        // The bounds and step are evaluated once, before the loop, and the loop is skipped when
        // any of them is null.
        s"""
             |${start.code}
             |${end.code}
             |${step.code}
             |if (!(${start.nullTerm}) && !(${end.nullTerm}) && !(${step.nullTerm}))
             |$loopDefinition {
             |  ${parseStatements(statement.getStatements)}
             |}""".stripMargin

      // Iterates map entries into two declared variables. The variables must differ, exist and be
      // writable, and their types must match the map's key and value types.
      case statement: SqlScalarMapForEachLoopStatement =>
        val key = statement.getKey.getSimple
        val value = statement.getValue.getSimple

        if (key.equals(value)) {
          throw new CodeGenException(s"Pos ${statement.getParserPosition}, " +
            s"'FOREACH' statement must be with different variables.")
        }

        checkVarExist(statement.getKey.getParserPosition, key, true)
        checkVarExist(statement.getValue.getParserPosition, value, true)

        val target = ecg.generateExpression(
          flinkPlannerImpl.relExpression(statement.getTarget, variableScope))
        if (!TypeCheckUtils.isMap(target.resultType)) {
          throw new CodeGenException(
            s"Pos ${statement.getTarget.getParserPosition}, ForEach target is not map.")
        }

        val mapType = target.resultType.asInstanceOf[MapType]
        checkCasts(statement.getParserPosition,
          FlinkTypeFactory.toLogicalType(variableScope(key)._1.getType),
          mapType.getKeyType,
          s"variable '$key' type do not match with map key type"
        )
        checkCasts(statement.getParserPosition,
          FlinkTypeFactory.toLogicalType(variableScope(value)._1.getType),
          mapType.getValueType,
          s"variable '$value' type do not match with map value type"
        )

        // A random suffix keeps entry variable names apart when map loops are nested in the same
        // eval method.
        val entryVar = "entry_" + UUID.randomUUID().toString.replaceAll("-", "")

        val keyType = mapType.getKeyType.getDefaultConversion.getCanonicalName
        val valueType = mapType.getValueType.getDefaultConversion.getCanonicalName
        // A null map skips the loop. The raw Map.Entry returns Object, so the key and value are
        // cast to the conversion classes of the map's types.
        s"""
             |${target.code}
             |if (!${target.nullTerm})
             |for (java.util.Map.Entry $entryVar: ${target.resultTerm}.entrySet()){
             |    ${ecg.javaEscape(key)} = ($keyType) $entryVar.getKey();
             |    ${ecg.javaEscape(value)} = ($valueType) $entryVar.getValue();
             |    ${parseStatements(statement.getStatements())}
             |}
             |""".stripMargin


      // A bare LOOP never ends on its own; only an EXIT (break) or a RETURN inside it leaves the
      // loop.
      case statement: SqlScalarSimpleLoopStatement =>
        s"""
             |while(true){
             |  ${parseStatements(statement.getStatements)}
             |}""".stripMargin

      // EXIT becomes a break of the innermost enclosing Java loop. With WHEN, it breaks only when
      // the condition is non-null and true.
      case statement: SqlScalarExitStatement =>
        if (statement.getWhenSection == null) {
          s"break;"
        } else {
          val target = ecg.generateExpression(
            flinkPlannerImpl.relExpression(statement.getWhenSection, variableScope))

          checkCasts(
            statement.getParserPosition,
            target.resultType,
            new BooleanType(),
            "exit statement must be boolean type"
          )

          s"""
               |${target.code}
               |if (!${target.nullTerm} && ${target.resultTerm}){
               |  break;
               |}""".stripMargin
        }

      // CONTINUE with WHEN works like EXIT: a null condition does not skip the rest of the pass.
      case statement: SqlScalarContinueStatement =>
      if (statement.getWhenSection == null) {
        s"continue;"
      } else {
        val target = ecg.generateExpression(
          flinkPlannerImpl.relExpression(statement.getWhenSection, variableScope))

        checkCasts(
          statement.getParserPosition,
          target.resultType,
          new BooleanType(),
          "continue statement must be boolean type"
        )

        s"""
             |${target.code}
             |if (!${target.nullTerm} && ${target.resultTerm}){
             |  continue;
             |}""".stripMargin
      }
      }).mkString("")
  }

  /**
   * Unlike variableScope, this honours the spec's own nullability. Its conversion class supplies
   * the Java types of parameters, declarations and the return value.
   */
  private def sqlTypeToDataType(typeSpec: SqlDataTypeSpec): DataType = {
    val logicalType: LogicalType = FlinkTypeFactory.toLogicalType(
      typeSpec.deriveType(flinkPlannerImpl.getOrCreateSqlValidator(),
        typeSpec.getNullable))
    TypeConversions.fromLogicalToDataType(logicalType)
  }

  private def sqlTypeToLogicalType(typeSpec: SqlDataTypeSpec): LogicalType = {
    FlinkTypeFactory.toLogicalType(typeSpec.deriveType(
      flinkPlannerImpl.getOrCreateSqlValidator(), typeSpec.getNullable))
  }

  /**
   * Any pair of TIMESTAMP types passes regardless of precision. Other pairs are compared after
   * both are made nullable, so only the type itself must match via supportsAvoidingCast. A
   * NULL-typed source passes any target, which lets NULL be assigned anywhere.
   */
  private def checkCasts(pos: SqlParserPos,
                         source: LogicalType,
                         target: LogicalType,
                         message: String): Unit = {
    (source, target) match {
      case (sourceType: TimestampType, targetType: TimestampType) =>
      case _ =>
        if (!LogicalTypeCasts.supportsAvoidingCast(source.copy(true), target.copy(true))
          && !source.isInstanceOf[NullType]) {
          throw new CodeGenException(
            s"Pos $pos, " +
              s"$message, was expecting '${target.copy(true)}' " +
              s"but was '${source.copy(true)}'.".stripMargin)
        }
    }
  }

  /**
   * The flag is false only for function arguments, so this rejects writes to arguments.
   */
  private def checkModify(pos: SqlParserPos,
                          variable: String,
                          canBeModified: Boolean): Unit = {
    if (!canBeModified) {
      throw new CodeGenException(s"Pos $pos, " +
        s"variable '$variable' in function argument and can't be modified.")
    }
  }

  /**
   * When checkModify is true, an existing argument name is also rejected as read-only.
   */
  private def checkVarExist(pos: SqlParserPos,
                            name: String,
                            checkModify: Boolean): Unit = {
    if (!variableScope.contains(name)) {
      throw new CodeGenException(s"Pos $pos, variable '$name' is not declared.")
    }
    if (checkModify) {
      if (!variableScope(name)._2) {
        throw new CodeGenException(s"Pos $pos, " +
          s"variable '$name' in function argument and can't be modified.")
      }
    }
  }

  /**
   * Builds the target of an assignment such as a[1][2] or m['k'][0]. The outer call has nested
   * false, while deeper levels have nested true and yield the element value with its element type.
   * For example, m['a'][2] with m MAP<STRING, ARRAY<INT>> gives an inner term of the map value
   * cast to the array class, and an outer term that indexes it with [2] and keeps type ARRAY<INT>.
   */
  private def rexCallRecursive(rexCall: RexCall,
                               sqlParserPos: SqlParserPos,
                               nested: Boolean = false): GeneratedExpression = {

    rexCall.getOperands.get(0) match {
      case call: RexCall =>
        // Recursion reaches the innermost ITEM first, so the code of outer indexes is appended
        // after the code of inner ones.
        val generatedExpression = rexCallRecursive(call, sqlParserPos, nested = true)

        val index = ecg.generateExpression(rexCall.getOperands.get(1))

        if (TypeCheckUtils.isArray(generatedExpression.resultType)) {
          // The index must be an integer type before it is used as an array subscript.
          CodeGenUtils.requireInteger(index)

          val arrayType = generatedExpression.resultType.asInstanceOf[ArrayType]

          val indexValue = ecg.transformGenExpr(index)

          val resultTerm =
            s"""${generatedExpression.resultTerm}[(int)$indexValue]"""
          val resultNullTerm =
            // The element counts as null when the container or index is null, or the index is
            // negative or past the end. For example, with length 3 and index 3 the assignment is
            // skipped.
            s"""(${generatedExpression.nullTerm} || ${index.nullTerm} || $indexValue < 0 """ +
              s"""|| ${generatedExpression.resultTerm}.length <= $indexValue)"""

          // The outermost level keeps the array type so that the caller can read its element type
          // for the type check.
          val resultType = if (nested) arrayType.getElementType else arrayType

          GeneratedExpression(
            resultTerm,
            resultNullTerm,
            generatedExpression.code + index.code,
            resultType)
        } else if (TypeCheckUtils.isMap(generatedExpression.resultType)) {
          val mapType = generatedExpression.resultType.asInstanceOf[MapType]

          val valueType = mapType.getValueType.getDefaultConversion.getCanonicalName
          val indexTerm = ecg.transformGenExpr(index)
          val resultTerm =
            // At the outermost level the map itself is returned, because the caller needs to call
            // put or remove on it.
            if (nested) s"""(($valueType)${generatedExpression.resultTerm}.get($indexTerm))"""
            else s"${generatedExpression.resultTerm}"
          // A missing key counts as null, so a nested lookup through an absent key skips the
          // assignment.
          val resultNullTerm =
            s"""(${generatedExpression.nullTerm} || """ +
              s"""!${generatedExpression.resultTerm}.containsKey($indexTerm))"""

          val resultType = if (nested) {
            mapType.getValueType
          } else {
            mapType
          }

          GeneratedExpression(
            resultTerm,
            resultNullTerm,
            generatedExpression.code + index.code, resultType)
        } else {
          throw new CodeGenException(s"variable not array or map.")
        }

      // The base of the chain is treated as a variable reference, and it must be writable, so an
      // argument's contents cannot be changed through ITEM.
      case _ =>

        val (originName, (rexNode, canBeModified)) =
          findVariable(rexCall.operands.get(0).asInstanceOf[RexLocalRef])

        checkModify(sqlParserPos, originName, canBeModified)
        val variableName = ecg.javaEscape(originName)

        val index = ecg.generateExpression(rexCall.operands.get(1))
        val logicalType = FlinkTypeFactory.toLogicalType(rexNode.getType)
        if (TypeCheckUtils.isArray(logicalType)) {
          val arrayType = logicalType.asInstanceOf[ArrayType]
          // index must be int type
          CodeGenUtils.requireInteger(index)

          val indexValue = ecg.transformGenExpr(index)

          val resultTerm = s"""$variableName[(int)$indexValue]"""
          // Same bounds and null rule as the nested case, but checked against the variable itself.
          val resultNullTerm = s"""($variableName == null || ${index.nullTerm} """ +
            s"""|| $indexValue < 0 || $variableName.length <= $indexValue)"""

          val resultType = if (nested) {
            arrayType.getElementType
          } else {
            arrayType
          }

          // Only the index code is emitted, since the variable reference itself needs no
          // preparation code.
          GeneratedExpression(resultTerm, resultNullTerm, index.code, resultType)
        } else if (TypeCheckUtils.isMap(logicalType)) {
          val mapType = logicalType.asInstanceOf[MapType]
          val valueType = mapType.getValueType.getDefaultConversion.getCanonicalName
          val indexValue = ecg.transformGenExpr(index)
          val resultTerm =
            if (nested) s"""(($valueType)$variableName.get($indexValue))"""
            else s"""$variableName"""
          val resultNullTerm =
            // A null map or an absent key makes the target null, which the map assignment path
            // does not check.
            s"""($variableName == null || !$variableName.containsKey($indexValue))"""

          val resultType = if (nested) {
            mapType.getValueType
          } else {
            mapType
          }
          GeneratedExpression(resultTerm, resultNullTerm, index.code, resultType)
        } else {
          throw new CodeGenException(s"Variable not array or map.")
        }
    }
  }

  /**
   * Builds the target of a row field assignment such as r.a.b. At the outermost level it returns
   * the row that holds the final field, with that row's type. Deeper levels return the field value
   * cast to its conversion class, with a null term that also covers a null field.
   */
  private def recursiveRexFieldAccess(rexFieldAccess: RexFieldAccess,
                                      parserPos: SqlParserPos,
                                      nested: Boolean = false): GeneratedExpression = {

    rexFieldAccess.getReferenceExpr match {
      case access: RexFieldAccess =>

        val generatedExpression = recursiveRexFieldAccess(access, parserPos, nested = true)
        // The reference is assumed to have a row type, so the field index can select its child
        // type.
        val rowType = generatedExpression.resultType.asInstanceOf[RowType]

        val rowIndex = rexFieldAccess.getField.getIndex
        // No preparation code is produced, because the access is written inline into the result
        // term.
        GeneratedExpression(
          if (nested) {
            s"((${rowType.getChildren.get(rowIndex).getDefaultConversion.getCanonicalName})" +
              s"${generatedExpression.resultTerm}.getField($rowIndex))"
          } else generatedExpression.resultTerm,
          if (nested) {
            s"(${generatedExpression.nullTerm} || ${generatedExpression.resultTerm}.getField($rowIndex) == null)"
          } else s"${generatedExpression.nullTerm}",
          NO_CODE,
          if (nested) {
            rowType.getChildren.get(rowIndex)
          } else {
            rowType
          }
        )
      // The base variable must be writable, so the fields of an argument row cannot be assigned.
      case local: RexLocalRef =>
        val (originName, (rexNode, canBeModified)) = findVariable(local)
        val variableName: String = ecg.javaEscape(originName)
        val rowType = FlinkTypeFactory.toLogicalType(rexNode.getType).asInstanceOf[RowType]

        checkModify(parserPos, originName, canBeModified)

        val rowIndex = rexFieldAccess.getField.getIndex
        GeneratedExpression(
          if (nested) {
            s"((${rowType.getChildren.get(rowIndex).getDefaultConversion.getCanonicalName}" +
              s")$variableName.getField($rowIndex))"
          } else variableName,
          if (nested) {
            // With nested true, the term is null when either the row or the selected field is
            // null.
            s"($variableName == null || $variableName.getField($rowIndex) == null)"
          } else {
            s"($variableName == null)"
          },
          NO_CODE,
          if (nested) {
            rowType.getChildren.get(rowIndex)
          } else {
            rowType
          })

      // Any other reference expression cannot start a field assignment.
      case _ =>
        throw new CodeGenException(
          s"Unknown access " +
            s"'${rexFieldAccess.getReferenceExpr.getClass.getCanonicalName}'.")
    }
  }

  /**
   * Reverse lookup by local-ref index. Indexes are unique by construction, so at most one entry
   * matches, and head throws if there is none. The cast holds because every scope entry was made
   * by makeLocalRef.
   */
  private def findVariable(rexLocalRef: RexLocalRef): (String, (RexNode, Boolean)) = {
    val index = rexLocalRef.getIndex
    variableScope.filter(x => x._2._1.asInstanceOf[RexLocalRef].getIndex == index).head
  }

  def getInputDataTypes: Array[DataType] = {
    // Data types come in argument order and honour each spec's nullability.
    scsf.getArguments.asScala.toArray
      .map(x => sqlTypeToDataType(x.getDataTypeSpec))
  }

  /**
   * get input variable name for flink.
   */
  def getInputArgsNames: Array[String] = {
    // Names come back unescaped and in the same order as getInputDataTypes.
    scsf.getArguments.asScala.toArray
      .map(x => x.getIdentifier.toString)
  }

  def getReturnDataType: DataType = {
    // Uses the RETURNS spec with its own nullability, the same type whose conversion class is the
    // eval return type.
    sqlTypeToDataType(scsf.getReturns)
  }
}
