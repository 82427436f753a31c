/*
 * Builds JSON_VAL code with JsonValCodeGenerator, wraps it in a generated BiFunction class,
 * compiles that with CompileUtils and runs it on JSON strings. The json and path parameters of the
 * generated apply method back two input expressions, while literal paths are constant expressions.
 * One test nests two calls with literal paths and checks the shared context's member and init
 * code. The other feeds the outer path at run time.
 */
package org.apache.flink.table.planner.functions.json

import org.apache.flink.configuration.Configuration
import org.apache.flink.table.planner.codegen.{CodeGeneratorContext, GeneratedExpression}
import org.apache.flink.table.runtime.generated.CompileUtils
import org.apache.flink.table.types.logical.VarCharType

import org.junit.jupiter.api.Assertions.{assertEquals, assertNull}
import org.junit.jupiter.api.Test

import java.util.function.BiFunction

/** J4: JSON_VAL code generated, compiled with Flink's compiler and run with JsonValue. */
class JsonValCodeGeneratorTest {

  private val stringType = new VarCharType(VarCharType.MAX_LENGTH)
  // Terms of the generated method's parameters (json, path).
  private val json = GeneratedExpression("json", "(json == null)", "", stringType)
  private val runtimePath = GeneratedExpression("path", "(path == null)", "", stringType)

  /**
   * A constant path: the term is the quoted string and is never null. The literal value lets the
   * generator see the path while generating code.
   */
  private def literal(path: String) =
    GeneratedExpression("\"" + path + "\"", "false", "", stringType, Some(path))

  /** Compiles `expr` into a (json, path) -> value function. */
  private def compile(
      ctx: CodeGeneratorContext,
      expr: GeneratedExpression): BiFunction[String, String, String] = {
    // The context's member and init code go into the class body and constructor, so each
    // expression made with that context must be compiled with this code. The method returns null
    // when the null term is true, otherwise the result term as a string.
    val code =
      s"""
         |public class JsonValFunction implements java.util.function.BiFunction {
         |  ${ctx.reuseMemberCode()}
         |  public JsonValFunction() { ${ctx.reuseInitCode()} }
         |  public Object apply(Object jsonArg, Object pathArg) {
         |    String json = (String) jsonArg;
         |    String path = (String) pathArg;
         |    ${expr.code}
         |    return ${expr.nullTerm} ? null : ${expr.resultTerm}.toString();
         |  }
         |}
         |""".stripMargin
    CompileUtils
      .compile[BiFunction[String, String, String]](getClass.getClassLoader, "JsonValFunction", code)
      .newInstance()
  }

  @Test
  def nestedCallsWithLiteralPathsReadTheMergedPath(): Unit = {
    val ctx = new CodeGeneratorContext(new Configuration, getClass.getClassLoader)
    val inner = JsonValCodeGenerator.generateJsonValue(ctx, json, literal("$.a"))
    val outer = JsonValCodeGenerator.generateJsonValue(ctx, inner, literal("$.b"))
    // One JsonValue for the JSON term; each literal path registered once, at init.
    assertEquals(1, "new org.apache.flink.table.functions.utils.JsonValue\\(\\)".r
      .findAllIn(ctx.reuseMemberCode()).size)
    // The literal paths "$.a" and "$.b" are merged into "$.a.b", which the init code registers
    // once.
    assertEquals(1, "registerStaticPath\\(\"\\$\\.a\\.b\"\\)".r.findAllIn(ctx.reuseInitCode()).size)

    val jsonVal = compile(ctx, outer)
    assertEquals("1", jsonVal.apply("""{"a":{"b":1}}""", null))
    assertNull(jsonVal.apply("""{"a":{"c":1}}""", null))
    assertNull(jsonVal.apply(null, null))
  }

  @Test
  def runtimePathsAreJoinedWhenTheCodeRuns(): Unit = {
    val ctx = new CodeGeneratorContext(new Configuration, getClass.getClassLoader)
    val inner = JsonValCodeGenerator.generateJsonValue(ctx, json, literal("$.a"))
    val jsonVal = compile(ctx, JsonValCodeGenerator.generateJsonValue(ctx, inner, runtimePath))
    assertEquals("""{"b":1}""", compile(ctx, inner).apply("""{"a":{"b":1}}""", null))
    assertEquals("1", jsonVal.apply("""{"a":{"b":1}}""", "$.b"))
    assertEquals("", jsonVal.apply("", "$.b"))
    // An empty runtime path gives the path "null", which finds nothing.
    assertNull(jsonVal.apply("""{"a":{"b":1}}""", ""))
  }
}
