/*
 * Compiles Calcite row expressions into Java source snippets for scalar expressions whose free
 * variables come from a scope of named bindings. Each binding is tied to a local-reference index,
 * and references to it become plain Java variables prefixed with "$$". Calls are dispatched by
 * operator: equality on collections, item and element access, cardinality, array, map and row
 * constructors, bridged user functions, IS-style predicates, date-part shortcuts and STR_TO_MAP
 * are handled here, and everything else goes to the parent generator. Values cross between Flink's
 * internal data classes and plain Java objects through inExConversion, and transformGenExpr
 * applies that conversion in the external direction before values are stored in arrays, maps or
 * rows.
 */
package org.apache.flink.table.planner.codegen.scalar

import org.apache.calcite.avatica.util.TimeUnitRange
import org.apache.calcite.rex.{RexCall, RexFieldAccess, RexLiteral, RexLocalRef, RexNode}
import org.apache.calcite.sql.SqlOperator
import org.apache.calcite.util.TimestampString
import org.apache.flink.api.common.typeinfo.TypeInformation
import org.apache.flink.api.java.typeutils.GenericTypeInfo
import org.apache.flink.sql.parser.ddl.scalar.expressions.SqlScalarArraySizeConstructor
import org.apache.flink.table.api.ValidationException
import org.apache.flink.table.functions.UserDefinedFunction
import org.apache.flink.table.planner.calcite.FlinkTypeFactory
import org.apache.flink.table.planner.codegen.CodeGenUtils._
import org.apache.flink.table.planner.codegen.GenerateUtils.{generateFieldAccess, generateLiteral, generateNullLiteral}
import org.apache.flink.table.planner.codegen.GeneratedExpression.{NEVER_NULL, NO_CODE}
import org.apache.flink.table.planner.codegen.calls.FunctionGenerator
import org.apache.flink.table.planner.codegen.calls.ScalarOperatorGens._
import org.apache.flink.table.planner.codegen.{CodeGenException, CodeGeneratorContext, ExprCodeGenerator, GeneratedExpression}
import org.apache.flink.table.planner.functions.bridging.BridgingSqlFunction
import org.apache.flink.table.planner.functions.sql.FlinkSqlOperatorTable
import org.apache.flink.table.planner.functions.sql.FlinkSqlOperatorTable._
import org.apache.flink.table.runtime.functions.SqlFunctionUtils
import org.apache.flink.table.runtime.types.PlannerTypeUtils
import org.apache.flink.table.runtime.typeutils.TypeCheckUtils
import org.apache.flink.table.types.logical.utils.LogicalTypeChecks.getFieldTypes
import org.apache.flink.table.types.logical._
import org.apache.flink.table.utils.EncodingUtils
import org.apache.flink.types.Row
import org.apache.flink.util.Preconditions

import java.util

import scala.collection.JavaConversions._

/**
 * [[ScalarExprGenerator]] extends [[ExprCodeGenerator]] to support scalar expression generation.
 */
class ScalarExprGenerator(ctx: CodeGeneratorContext,
    nullableInput: Boolean,
    scopeContext: Map[String, (RexNode, Boolean)])
    extends ExprCodeGenerator(ctx, nullableInput) {

  /**
   * Resolves a local reference to its scope variable and wraps it as an internal value. Every node
   * in scopeContext must be a RexLocalRef, because the filter casts each entry; head throws if no
   * entry matches the index. For a VARCHAR variable "x" the value becomes
   * BinaryStringData.fromString($$x) and the null term is ($$x == null).
   */
  override def visitLocalRef(localRef: RexLocalRef): GeneratedExpression = {
    val index = localRef.getIndex
    // resolve the scope variable bound to this local index
    val variable = scopeContext.filter(e => e._2._1.asInstanceOf[RexLocalRef].getIndex == index).head._1
    val logicalType = FlinkTypeFactory.toLogicalType(localRef.getType)
    val value = inExConversion(javaEscape(variable), logicalType, false)
    val isNull = s"(${javaEscape(variable)} == null)"
    GeneratedExpression(value, isNull, NO_CODE, logicalType).setVarAccess(true)
  }

  /**
   * Dispatches on operator identity, tested in the order written, and returns a Java expression,
   * its null term and the code that must run before it. Each branch puts the operands' code ahead
   * of any code that reads their result terms.
   */
  override def generateCallExpression(ctx: CodeGeneratorContext, call: RexCall,
      operands: Seq[GeneratedExpression], resultType: LogicalType): GeneratedExpression = {
    val operator: SqlOperator = call.getOperator
    // For equality the result is null when either side is null. Arrays are compared with
    // Arrays.deepEquals, so nested arrays compare by content; maps and rows use equals(); any
    // other pair goes to the standard generateEquals.
    if (operator == EQUALS) {
      val left = operands.head
      val right = operands(1)
      val canEqual = PlannerTypeUtils.isInteroperable(left.resultType, right.resultType)
      val isNull = s"${left.nullTerm} || ${right.nullTerm}"
      if (TypeCheckUtils.isArray(left.resultType) && canEqual) {
        // support array type
        val arraysUtil = classOf[util.Arrays].getCanonicalName
        val resultTerm = s"$arraysUtil.deepEquals(${left.resultTerm}, ${right.resultTerm})"
        GeneratedExpression(resultTerm, isNull, left.code + right.code, new BooleanType())
      } else if ((TypeCheckUtils.isMap(left.resultType) ||
          TypeCheckUtils.isRow(left.resultType)) && canEqual) {
        // support map and row type
        val resultTerm = s"${left.resultTerm}.equals(${right.resultTerm})"
        GeneratedExpression(resultTerm, isNull, left.code + right.code, new BooleanType())
      } else {
        generateEquals(ctx, left, right)
      }

      // Item Access && Element
    } else if (operator == ITEM) {
      val operandType = operands.head.resultType
      if (operandType != null && TypeCheckUtils.isArray(operandType)) {
        val array = operands.head
        val index = operands(1)
        requireInteger(index)

        index.literalValue match {
          case Some(i: Int) =>
            if (i < 0) {
              throw new ValidationException(s"Array element access needs an index starting at 0" +
                s" but was $i.")
            }
          case _ =>
        }
        // For a literal index the literal is written straight into the subscript, e.g. index 2
        // gives arr[2]; otherwise the index term is cast to int. The result is null if the array
        // is null, if length <= index, or if the element is null, and the element is converted
        // from its Java object to the internal form.
        val Seq(resultTerm, nullTerm) = newNames("result", "isNull")
        val componentInfo = array.resultType.asInstanceOf[ArrayType].getElementType
        val resultTypeTerm = extendedBoxedTypeTermForType(componentInfo)
        val indexVal =
          if (index.literalValue.nonEmpty) index.literalValue.get else s"((int)(${index.resultTerm}))"
        val value = inExConversion(s"${array.resultTerm}[$indexVal]", componentInfo, false)
        val resultCode =
          s"""
             |${array.code}
             |${index.code}
             |boolean $nullTerm = ${array.resultTerm} == null ||
             |                    ${array.resultTerm}.length <= ${index.resultTerm} ||
             |                    ${array.resultTerm}[((int)${index.resultTerm})] == null;
             |$resultTypeTerm $resultTerm = null;
             |if (!$nullTerm) $resultTerm = $value;""".stripMargin
        GeneratedExpression(resultTerm, nullTerm, resultCode, componentInfo)
      } else if (operandType != null && TypeCheckUtils.isMap(operandType)) {
        // On a map, the key is converted to its external Java form so that it matches the stored
        // keys. The result is null when the map is null or the key is absent, and the value is
        // cast to the default Java class of the map's value type.
        val map = operands.head
        val key = operands(1)

        val componentInfo = operandType.asInstanceOf[MapType].getValueType
        val valueType = componentInfo.getDefaultConversion.getCanonicalName

        val keyTerm = transformGenExpr(key)
        val resultTerm = s"(($valueType)(${map.resultTerm}.get($keyTerm)))"
        val isNull = s"(${map.nullTerm} || !${map.resultTerm}.containsKey($keyTerm))"

        GeneratedExpression(
          resultTerm,
          isNull,
          map.code + key.code,
          map.resultType.asInstanceOf[MapType].getValueType)
      } else {
        throw new CodeGenException("Expect an array or a map.")
      }

    } else if (operator == ELEMENT) {
      // ELEMENT takes the single element of an array. A null or empty array yields null with the
      // type's primitive default; one element yields that element, or null; more than one throws
      // at runtime.
      val array = operands.head

      requireArray(array)
      val Seq(resultTerm, nullTerm) = newNames("result", "isNull")
      val resultType = array.resultType.asInstanceOf[ArrayType].getElementType
      val resultTypeTerm = primitiveTypeTermForType(resultType)
      val defaultValue = primitiveDefaultValue(resultType)

      val arrayLengthCode = s"${array.nullTerm} ? 0 : ${array.resultTerm}.length"
      val arrayGet = s"${array.resultTerm}[0]"
      val arrayAccessCode =
        s"""
           |${array.code}
           |boolean $nullTerm;
           |$resultTypeTerm $resultTerm;
           |switch ($arrayLengthCode) {
           |  case 0:
           |    $nullTerm = true;
           |    $resultTerm = $defaultValue;
           |    break;
           |  case 1:
           |    $nullTerm = ${array.resultTerm}[0] == null;
           |    $resultTerm = $nullTerm ? $defaultValue : $arrayGet;
           |    break;
           |  default:
           |    throw new RuntimeException("Array has more than one element.");
           |}
           |""".stripMargin
      GeneratedExpression(resultTerm, nullTerm, arrayAccessCode, resultType)

    } else if (operator == CARDINALITY) {
      // Array cardinality is the Java length, and it is null exactly when the array is null; map
      // cardinality is delegated to generateMapCardinality.
      val operandType = operands.head.resultType
      if (operandType != null && TypeCheckUtils.isArray(operandType)) {
        val array = operands.head
        GeneratedExpression(
          s"${array.resultTerm}.length",
          array.nullTerm,
          array.code,
          new IntType())
      } else if (operandType != null && TypeCheckUtils.isMap(operandType)) {
        val map = operands.head
        generateMapCardinality(ctx, map)
      } else {
        throw new CodeGenException("Expect an array or a map.")
      }
    } else if (operator == MULTIPLY &&
        (TypeCheckUtils.isTimeInterval(resultType) &&
            TypeCheckUtils.isNumeric(operands.head.resultType))) {
      // An interval multiplied by a number, with the number as the first operand, goes through the
      // binary arithmetic generator with "*".
      val left = operands.head
      val right = operands(1)
      generateBinaryArithmeticOperator(ctx, "*", resultType, left, right)

    } else if (operator == ARRAY_VALUE_CONSTRUCTOR) {
      // Builds a Java array of the element type's default conversion class. Each element is
      // written as the literal null, as the bare external value, or as a ternary on its null term,
      // depending on whether the operand is always null, never null or sometimes null. The array
      // expression itself is never null.
      Preconditions.checkArgument(resultType.isInstanceOf[ArrayType])
      val arrayType = resultType.asInstanceOf[ArrayType]
      val elementType = arrayType.getElementType
      val javaType = elementType.getDefaultConversion.getCanonicalName
      val init = operands.map { x =>
        val nullTerm = x.nullTerm
        if (GeneratedExpression.ALWAYS_NULL == nullTerm) {
          "null"
        } else if (GeneratedExpression.NEVER_NULL == nullTerm) {
          transformGenExpr(x)
        } else {
          s"${x.nullTerm} ? null : ${transformGenExpr(x)}"
        }
      }.mkString(",")
      val code = s"new $javaType[]{$init}".stripMargin
      GeneratedExpression(code, GeneratedExpression.NEVER_NULL,
        operands.map(_.code).mkString("\n"), resultType)

    } else if (operator.isInstanceOf[SqlScalarArraySizeConstructor]) {
      // Allocates an empty array whose first dimension comes from the operand. For
      // ARRAY<ARRAY<INT>>, nested is 2 and one extra "[]" is appended, giving new <innermost
      // class>[n][]; for a flat array, 2 to 1 is empty and no suffix is added. A null size
      // allocates length 0.
      Preconditions.checkArgument(resultType.isInstanceOf[ArrayType])
      var tempType = resultType
      var nested = 0
      // count the array dimensions down to the innermost element type
      while (tempType.isInstanceOf[ArrayType]) {
        tempType = tempType.asInstanceOf[ArrayType].getElementType
        nested += 1
      }
      val javaType = tempType.getDefaultConversion.getCanonicalName
      val dimension = (2 to nested).map(_ => "[]").mkString("")
      val code = s"new $javaType[${operands.head.nullTerm} ? " +
        s"0 : ${operands.head.resultTerm}]$dimension".stripMargin
      GeneratedExpression(code,
        GeneratedExpression.NEVER_NULL,
        s"${operands.head.code}", resultType)

    } else if (operator == MAP_VALUE_CONSTRUCTOR) {
      Preconditions.checkArgument(resultType.isInstanceOf[MapType])
      // With no operands the map is an empty HashMap and needs no setup code.
      if (operands.isEmpty) {
        return GeneratedExpression("new java.util.HashMap()",
          GeneratedExpression.NEVER_NULL,
          GeneratedExpression.NO_CODE, resultType)
      }
      // Operands alternate key, value, key, value; an odd count leaves a one-element group that
      // fails the pattern match with a MatchError.
      val initList = operands.grouped(2).map {
        case Seq(key, value) => (key, value)
      }.toSeq

      val baseMap = newName("map")
      val mapInit = s"java.util.Map $baseMap = new java.util.HashMap();"

      // All key and value code is emitted first, then the map is declared and filled with put
      // calls in operand order, so a duplicate key keeps the value written last. Keys and values
      // are stored in their external Java form.
      val keyValueCode =
        initList.map { case (key, value) => key.code + value.code }.mkString("\n")
      val initCode =
        initList.map { case (key, value) =>
          s"$baseMap.put(${transformGenExpr(key)}, ${transformGenExpr(value)});"
        }.mkString("\n")

      GeneratedExpression(baseMap,
        GeneratedExpression.NEVER_NULL, keyValueCode + mapInit + initCode, resultType)
    } else if (operator.isInstanceOf[BridgingSqlFunction]) {
      // Calls a bridged user function by constructing its class with the no-argument constructor
      // each time the generated code runs and invoking eval. The operand result terms are passed
      // unconverted, the result is declared as the default class of the call's type, and it counts
      // as null when eval returns null.
      val udfName = operator.asInstanceOf[BridgingSqlFunction].getDefinition
          .asInstanceOf[UserDefinedFunction].getClass.getCanonicalName
      val args = operands.map(_.resultTerm).mkString(", ")
      val lType = FlinkTypeFactory.toLogicalType(call.`type`)
      val sType = lType.getDefaultConversion.getCanonicalName
      val resultTerm = newName("scalarCall")
      val udfImpl = s"$sType $resultTerm = new $udfName().eval($args);"
      val code = operands.map(_.code).mkString("\n") + udfImpl
      GeneratedExpression(resultTerm, s"($resultTerm == null)", code, lType)
    }  else if (operator == ROW) {
      // With no operands, a Row of the declared field count is created with every field unset.
      // Otherwise Row.of receives each operand in external form, and the row itself is never null.
      val rowClassName = classOf[Row].getCanonicalName
      Preconditions.checkArgument(resultType.isInstanceOf[RowType])
      if (operands.isEmpty) {
        return GeneratedExpression(s"new $rowClassName(${resultType.asInstanceOf[RowType].getFieldCount})",
          GeneratedExpression.NEVER_NULL,
          GeneratedExpression.NO_CODE, resultType)
      }
      val args = operands.map(transformGenExpr).mkString(",")
      val initCode = operands.map(_.code).mkString("")
      val resultTerm = s"$rowClassName.of($args)"
      GeneratedExpression(resultTerm, GeneratedExpression.NEVER_NULL, initCode, resultType)
    } else {
      // IS_NOT_TRUE, IS_FALSE, IS_NOT_FALSE
      if (operator == IS_NOT_TRUE) {
        requireBoolean(operands.head)
        val operand = operands.head
        return GeneratedExpression(s"((${operand.nullTerm}) || !${operand.resultTerm})",
          NEVER_NULL, operand.code, new BooleanType())
      } else if (operator == IS_FALSE) {
        requireBoolean(operands.head)
        val operand = operands.head
        return GeneratedExpression(s"(!(${operand.nullTerm}) && !${operand.resultTerm})",
          NEVER_NULL, operand.code, new BooleanType())
      } else if (operator == IS_NOT_FALSE) {
        requireBoolean(operands.head)
        val operand = operands.head
        return GeneratedExpression(s"((${operand.nullTerm}) || ${operand.resultTerm})",
          NEVER_NULL, operand.code, new BooleanType())
      } else if (operator == YEAR) {
        // Each date-part function is rewritten as EXTRACT with the matching time unit, so that,
        // for example, YEAR(d) compiles like EXTRACT(YEAR FROM d).
        generateExtractFunction(TimeUnitRange.YEAR, operands, resultType, YEAR.getName)
      } else if (operator == MONTH) {
        generateExtractFunction(TimeUnitRange.MONTH, operands, resultType, MONTH.getName)
      } else if (operator == DAYOFMONTH) {
        generateExtractFunction(TimeUnitRange.DAY, operands, resultType, DAYOFMONTH.getName)
      } else if (operator == QUARTER) {
        generateExtractFunction(TimeUnitRange.QUARTER, operands, resultType, QUARTER.getName)
      } else if (operator == DAYOFWEEK) {
        generateExtractFunction(TimeUnitRange.DOW, operands, resultType, DAYOFWEEK.getName)
      } else if (operator == WEEK) {
        generateExtractFunction(TimeUnitRange.WEEK, operands, resultType, WEEK.getName)
      } else if (operator == DAYOFYEAR) {
        generateExtractFunction(TimeUnitRange.DOY, operands, resultType, DAYOFYEAR.getName)
      } else if (operator == HOUR) {
        generateExtractFunction(TimeUnitRange.HOUR, operands, resultType, HOUR.getName)
      } else if (operator == MINUTE) {
        generateExtractFunction(TimeUnitRange.MINUTE, operands, resultType, MINUTE.getName)
      } else if (operator == SECOND) {
        generateExtractFunction(TimeUnitRange.SECOND, operands, resultType, SECOND.getName)
      } else {
        // STR_TO_MAP accepts either the string alone or the string with list and key-value
        // separators, with any other count rejected. The null term follows only the first operand,
        // and the result type is MAP<VARCHAR, VARCHAR> at maximum length.
        if (operator == FlinkSqlOperatorTable.STR_TO_MAP) {
          val className = classOf[SqlFunctionUtils].getCanonicalName
          val mapType = new MapType(
            new VarCharType(Int.MaxValue), new VarCharType(Int.MaxValue))
          val strMap = transformGenExpr(operands.head)
          operands.size match {
            case 1 =>
              return GeneratedExpression(s"$className.strToMap($strMap)",
                operands.head.nullTerm, operands.head.code, mapType)
            case 3 =>
              val listSep = transformGenExpr(operands(1))
              val keyValueSep = transformGenExpr(operands(2))
              return GeneratedExpression(s"$className.strToMap($strMap, $listSep, $keyValueSep)",
                operands.head.nullTerm, operands.map(_.code).mkString("\n"), mapType)
            case _ => throw new CodeGenException(
              s"Unknown STR_TO_MAP with ${operands.size} arguments.")
          }
        }

        super.generateCallExpression(ctx, call, operands, resultType)
      }
    }
  }

  /**
   * Wraps a Java expression in the conversion between Flink's internal data classes and plain Java
   * objects: toExternal = true goes internal to external, and false goes the other way. Dates map
   * to and from an int day count, timestamps to LocalDateTime, strings to String, decimals to
   * BigDecimal, and local-zoned timestamps to Instant. Converting a decimal inward reuses the
   * type's precision and scale, e.g. DECIMAL(10, 2) passes 10 and 2 to DecimalData.fromBigDecimal.
   */
  def inExConversion(variable: String, dataType: LogicalType, toExternal: Boolean): String = {
    (dataType, toExternal) match {
        case (t: DateType, true) =>
          s"org.apache.flink.table.runtime.functions.SqlDateTimeUtils" +
              s".unixDateToLocalDate($variable)"
        case (t: DateType, false) =>
          s"org.apache.flink.table.runtime.functions.SqlDateTimeUtils" +
              s".localDateToUnixDate($variable)"
        case (t: TimeType, true) =>
          s"org.apache.flink.table.runtime.functions.SqlDateTimeUtils" +
              s".unixTimeToLocalTime($variable)"
        case (t: TimeType, false) =>
          s"org.apache.flink.table.runtime.functions.SqlDateTimeUtils" +
              s".localTimeToUnixDate($variable)"
        case (t: TimestampType, true) => s"$variable.toLocalDateTime()"
        case (t: TimestampType, false) =>
          s"org.apache.flink.table.data.TimestampData.fromLocalDateTime($variable)"
        case (_: VarCharType | _: CharType, false) =>
          s"org.apache.flink.table.data.binary.BinaryStringData.fromString($variable)"
        case (_: VarCharType | _: CharType, true) => s"$variable.toString()"
        case (dt: DecimalType, true) => s"$variable.toBigDecimal()"
        case (dt: DecimalType, false) =>
          s"org.apache.flink.table.data.DecimalData.fromBigDecimal(" +
              s"$variable, ${dt.getPrecision}, ${dt.getScale})"
        // conversion between TimestampData and java.time.Instant
        case (_: LocalZonedTimestampType, true) => s"$variable.toInstant()"
        case (_: LocalZonedTimestampType, false) =>
          s"org.apache.flink.table.data.TimestampData.fromInstant($variable)"
        // all other types are passed through unchanged
        case _ => variable
    }
  }

  /**
   * Gives the Java type name used to declare an array element variable. Arrays recurse and append
   * "[]", so ARRAY<ARRAY<X>> gives the boxed name of X followed by "[][]"; maps and rows name
   * java.util.Map and Row, and all other types use the boxed type term.
   */
  private def extendedBoxedTypeTermForType(logicalType: LogicalType): String = {
    logicalType.getTypeRoot match {
      // array, map and row are handled in addition to the boxed types
      case LogicalTypeRoot.ARRAY =>
        extendedBoxedTypeTermForType(logicalType.asInstanceOf[ArrayType].getElementType) + "[]"
      case LogicalTypeRoot.MAP =>
        classOf[java.util.Map[_, _]].getCanonicalName
      case LogicalTypeRoot.ROW =>
        classOf[Row].getCanonicalName
      case _ =>
        boxedTypeTermForType(logicalType)
    }
  }

  /**
   * Timestamp literals are read as TimestampString and all others through getValue3. A null value
   * becomes a typed null literal that respects the context's null-check setting.
   */
  override def visitLiteral(literal: RexLiteral): GeneratedExpression = {
    val resultType = FlinkTypeFactory.toLogicalType(literal.getType)

    val value = resultType.getTypeRoot match {
      case LogicalTypeRoot.TIMESTAMP_WITHOUT_TIME_ZONE | LogicalTypeRoot.TIMESTAMP_WITH_LOCAL_TIME_ZONE =>
        literal.getValueAs(classOf[TimestampString])
      case _ =>
        literal.getValue3
    }

    if (value == null) {
      return generateNullLiteral(resultType, ctx.nullCheck)
    }

    // non-null values
    resultType.getTypeRoot match {
      // Character literals are widened to VARCHAR of maximum length, Java-escaped, quoted and
      // wrapped in BinaryStringData. The raw value is kept as literalValue so that
      // transformGenExpr can emit it again as a plain quoted Java string.
      case LogicalTypeRoot.CHAR | LogicalTypeRoot.VARCHAR =>
        val stringType = new VarCharType(VarCharType.MAX_LENGTH)
        val quotedValue = "\"" + EncodingUtils.escapeJava(value.toString) + "\""
        val valueConverted = inExConversion(quotedValue, stringType, false)
        return GeneratedExpression(
          valueConverted, NEVER_NULL, NO_CODE, stringType, literalValue = Some(value))

      // Note: SYMBOL, DECIMAL, SARG use the default
      case _ =>
        generateLiteral(ctx, resultType, value)
    }
  }

  /**
   * Fields of row and structured values are read with getField(index), cast to the field type's
   * default Java class and converted to the internal form. Other kinds of reference go to the
   * standard field-access generator.
   */
  override def visitFieldAccess(rexFieldAccess: RexFieldAccess): GeneratedExpression = {
    val refExpr = rexFieldAccess.getReferenceExpr.accept(this)
    val index = rexFieldAccess.getField.getIndex
    refExpr.resultType.getTypeRoot match {
      case LogicalTypeRoot.ROW | LogicalTypeRoot.STRUCTURED_TYPE =>
        val fieldType = getFieldTypes(refExpr.resultType).get(index)

        val resultTypeTerm = primitiveTypeTermForType(fieldType)
        val defaultValue = primitiveDefaultValue(fieldType)
        val cast = fieldType.getDefaultConversion.getCanonicalName

        // The field and null variables are registered as reusable locals in the context, so the
        // snippet below only assigns to them.
        val Seq(fieldTerm, nullTerm) = ctx.addReusableLocalVariables(
          (resultTypeTerm, "field"),
          ("boolean", "isNull"))
        val value = inExConversion("((" + cast + ")" + refExpr.resultTerm + ".getField(" + index + "))",
          fieldType, false)
        // With null checks on, a field is null when the row is null, when its arity does not
        // exceed the index, or when the stored field is null, and the default value is used in
        // that case. With null checks off, the field is read directly and never counts as null.
        val inputCode = if (ctx.nullCheck) {
          s"""
             |${refExpr.code}
             |$nullTerm = ${refExpr.nullTerm} ||
             |           (${refExpr.resultTerm}.getArity() <= $index ||
             |            ${refExpr.resultTerm}.getField($index) == null);
             |$fieldTerm = $defaultValue;
             |if (!$nullTerm) {
             |  $fieldTerm = $value;
             |}
           """.stripMargin.trim
        } else {
          s"""
             |${refExpr.code}
             |$nullTerm = false;
             |$fieldTerm = $value;
           """.stripMargin
        }

        GeneratedExpression(fieldTerm, nullTerm, inputCode, fieldType)

      case _ =>
        generateFieldAccess(ctx, refExpr.resultType, refExpr.resultTerm, index)
    }

  }

  /**
   * Prepends a never-null constant that names the time-unit enum value, typed as a raw generic
   * type, so the operands look like those of EXTRACT(unit FROM x). The EXTRACT call generator is
   * then looked up for those operand types; if none matches, a CodeGenException names the function
   * and the operand types.
   */
  private def generateExtractFunction(unit: TimeUnitRange,
      operands: Seq[GeneratedExpression], resultType: LogicalType, funcName: String)
  : GeneratedExpression = {
    val resultTerm = unit.getClass.getCanonicalName + "." + unit
    val rawType = new TypeInformationRawType(
      new GenericTypeInfo(unit.getClass).asInstanceOf[TypeInformation[_]])
    val ge = GeneratedExpression(resultTerm, NEVER_NULL, NO_CODE, rawType)
    val extended = ge +: operands
    FunctionGenerator.getCallGenerator(
      FlinkSqlOperatorTable.EXTRACT,
      extended.map(expr => expr.resultType),
      resultType)
        .getOrElse(throw new CodeGenException(s"Unsupported call: " +
            s"$funcName(${operands.map(_.resultType).mkString(", ")})"))
        .generate(ctx, extended, resultType)
  }

  /**
   * Produces a value's external Java form for storing in arrays, maps and rows. A NULL-typed
   * operand becomes the literal null, and a VARCHAR literal is written as a quoted, escaped Java
   * string without a conversion call. Everything else goes through inExConversion toward the
   * external form, e.g. a DECIMAL term becomes term.toBigDecimal().
   */
  def transformGenExpr(x: GeneratedExpression): String = {
    x.resultType match {
      case _: NullType =>
        "null"
      case _: VarCharType =>
        x.literalValue match {
          case None => inExConversion(x.resultTerm, x.resultType, true)
          case Some(s: Any) =>
            // quote string literals
            "\"" + EncodingUtils.escapeJava(s.toString) + "\""
        }
      case _ =>
        inExConversion(x.resultTerm, x.resultType, true)
    }
  }

  /**
   * Maps a scope variable name to a Java identifier by prefixing a literal "$$", which is legal in
   * Java identifiers; "price" becomes $$price.
   */
  def javaEscape(variable: String): String = "$$" + variable

}
