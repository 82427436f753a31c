/*
 * Wraps generated code for a JSON value together with its base JSON expression and a path that is
 * built up step by step, keeping the path's setup code and whether it is still fully literal.
 */
package org.apache.flink.table.planner.functions.json

import org.apache.flink.table.planner.codegen.GeneratedExpression

/**
 * The result type is taken from the base JSON expression and no literal value is set.
 */
class JsonValGeneratedExpression(
    resultTerm: String,
    nullTerm: String,
    code: String,
    val baseJsonExpr: GeneratedExpression,
    val path: JsonValPath)
  extends GeneratedExpression(resultTerm, nullTerm, code, baseJsonExpr.resultType, None)

case class JsonValPath(
    jsonpath: String,
    isLiteral: Boolean,
    initCode: String
) {
  /**
   * The result is literal only if both this path and the new path expression are literal, and this
   * path's init code runs before the new expression's code.
   */
  def combine(pathExpr: GeneratedExpression, processedPath: String): JsonValPath = {
    JsonValPath(
      processedPath,
      isLiteral && pathExpr.literalValue.nonEmpty,
      s"""
         |$initCode
         |${pathExpr.code}
         |""".stripMargin
    )
  }
}
