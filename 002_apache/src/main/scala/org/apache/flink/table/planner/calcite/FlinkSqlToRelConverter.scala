/*
 * Converts validated SQL into Calcite logical plans, adding Flink-specific behaviour on top of the
 * base converter. The base class calls the overridden convertSelectImpl, convertFrom and
 * createBlackboard during conversion. After a SELECT is converted, a late-data hint is attached to
 * a windowed project and the root may be wrapped in a distribution node. FROM handling translates
 * the dynamic MATCH_RECOGNIZE node, attaches join hints, and adds query-block alias hints once
 * containsJoinHint has been called. The nested blackboard treats leaves and match nodes as single
 * relations when computing field offsets.
 */
package org.apache.flink.table.planner.calcite

import org.apache.flink.sql.parser.FlinkSqlJoin
import org.apache.flink.sql.parser.dql.SqlMatchRecognizeDynamic
import org.apache.flink.table.planner.plan.nodes.calcite.{LogicalDistribute, LogicalDynamicMatch}
import org.apache.flink.table.utils.TableSchemaUtils

import org.apache.calcite.plan.RelOptCluster
import org.apache.calcite.plan.RelOptTable.ViewExpander
import org.apache.calcite.prepare.Prepare.CatalogReader
import org.apache.calcite.rel.`type`.RelDataType
import org.apache.calcite.rel.hint.{Hintable, RelHint}
import org.apache.calcite.rel.logical.{LogicalAggregate, LogicalJoin, LogicalMatch, LogicalProject, LogicalTableFunctionScan}
import org.apache.calcite.rel.{RelCollations, RelFieldCollation, RelNode, RelShuttleImpl}
import org.apache.calcite.rex.{RexInputRef, RexNode}
import org.apache.calcite.sql._
import org.apache.calcite.sql.validate.{SqlValidator, SqlValidatorScope, SqlValidatorUtil}
import org.apache.calcite.sql2rel.{SqlRexConvertletTable, SqlToRelConverter}
import org.apache.calcite.util.{ImmutableBitSet, Pair, Static}
import org.checkerframework.checker.nullness.qual.Nullable

import java.util

import scala.collection.JavaConverters._

/**
 * Flink SqlToRelConverter extends Calcite's SqlToRelConverter, mainly to customize
 * sql-to-rel conversion behaviors.
 *
 * @param viewExpander                 [[org.apache.calcite.plan.RelOptTable.ViewExpander]]
 * @param validator                    Validator
 * @param catalogReader                Schema
 * @param cluster                      [[org.apache.calcite.plan.RelOptCluster]]
 * @param convertletTable              [[org.apache.calcite.sql2rel.SqlRexConvertletTable]]
 * @param config                       [[org.apache.calcite.sql2rel.SqlToRelConverter.Config]]
 */
class FlinkSqlToRelConverter(
    viewExpander: ViewExpander,
    @Nullable validator: SqlValidator,
    catalogReader: CatalogReader,
    cluster: RelOptCluster,
    convertletTable: SqlRexConvertletTable,
    config: SqlToRelConverter.Config)
  extends SqlToRelConverter(
    viewExpander,
    validator,
    catalogReader,
    cluster,
    convertletTable,
    config) {

  /**
   * Starts false and is read only by convertFrom. Once containsJoinHint sets it, nothing in this
   * class resets it.
   */
  private var hasJoinHint = false
  def containsJoinHint(): Unit = hasJoinHint = true

  override def convertSelectImpl(
      bb: SqlToRelConverter#Blackboard,
      select: SqlSelect): Unit = {
    // The base conversion runs first, so bb.root already holds the plan for the whole SELECT
    // before any hint is applied to it.
    super.convertSelectImpl(bb, select)
    val hintStrategies = this.config.getHintStrategyTable
    val tableHints = SqlUtil.getRelHint(hintStrategies, select.getHints)
    // Runs before the distribution node is added, so the shuttle walks a plan that does not yet
    // have LogicalDistribute on top.
    attachLateDataHintToProject(bb, tableHints.asScala)
    // Put a distribution node on top of the root when a DISTRIBUTEBY hint is present.
    tableHints.asScala.find(h => h.hintName.equalsIgnoreCase("DISTRIBUTEBY")) match {
      // find returns only the first DISTRIBUTEBY hint, so any later ones are ignored.
      case Some(hint) =>
        // Validate the hint fields.
        val fields = hint.listOptions
        // Throws on an ambiguous or unresolvable name before any field index is computed.
        validateHintFields(select, fields.asScala.toList)
        // resolve the positions of the distribute-by fields in the current row type
        val distributeByFieldIndices = TableSchemaUtils.getSelectedFieldIndices(
          bb.root.getRowType.getFieldNames, fields)
        // Passing false means the new distribution root is not registered as a leaf.
        bb.setRoot(
          LogicalDistribute.create(bb.root.getCluster, bb.root,
            distributeByFieldIndices), false)
      case _ =>
    }
  }

  /** Extend to support dynamic match recognize, join hints and query block alias hints. */
  override def convertFrom(
      bb: SqlToRelConverter#Blackboard,
      from: SqlNode,
      fieldNames: util.List[String]): Unit = {
    from match {
      // The converted dynamic match becomes bb.root. It is neither a join nor an AS call, so the
      // hint step below leaves it unchanged.
      case call: SqlMatchRecognizeDynamic =>
        // the super method does not support translating dynamic match recognize to rel
        convertMatchRecognizeDynamic(bb, call)
      case _ =>
        super.convertFrom(bb, from, fieldNames)
    }

    // Runs after conversion so that hints are applied to the relational node just produced, not to
    // the SQL tree.
    from match {
      // Hints are attached only when the converted root is a LogicalJoin. Otherwise the join's SQL
      // hints are not carried over.
      case j: FlinkSqlJoin if bb.root.isInstanceOf[LogicalJoin] =>
        val hints = SqlUtil.getRelHint(config.getHintStrategyTable, j.getHints)
        bb.root = bb.root.asInstanceOf[LogicalJoin].withHints(hints)
      case s: SqlBasicCall if s.getKind == SqlKind.AS &&
        bb.root.isInstanceOf[Hintable] && hasJoinHint =>
        val queryBlockAliasHint =
          // Operand 1 of an AS call is the alias. For example, FROM t AS x yields an ALIAS hint
          // with option x.
          RelHint.builder("ALIAS").hintOption(s.operand[SqlNode](1).toString).build()
        val newRoot = bb.root.asInstanceOf[Hintable]
          .attachHints(java.util.Collections.singletonList(queryBlockAliasHint))
        // The leaves map is keyed by node, and attachHints yields newRoot in place of the old
        // root. Removing the old key and calling setRoot with true carries the leaf status over to
        // the new root.
        val isLeaf = leaves.containsKey(bb.root)
        if (isLeaf) {
          leaves.remove(bb.root)
        }
        bb.setRoot(newRoot, isLeaf)
      case _ =>
    }
  }

  /**
   * Every blackboard the base converter creates is a FlinkBlackboard, so its flatten override
   * applies throughout conversion.
   */
  override protected def createBlackboard(
      scope: SqlValidatorScope,
      nameToNodeMap: util.Map[String, RexNode],
      top: Boolean): FlinkBlackboard = {
    new FlinkBlackboard(scope, nameToNodeMap, top)
  }

  private def attachLateDataHintToProject(
      bb: SqlToRelConverter#Blackboard,
      tableHints: Seq[RelHint]): Unit = {
    // The hint name is matched case-insensitively, and only the first LATE_DATA_SINK hint is used.
    val lateDataHint = tableHints.find(h => h.hintName.equalsIgnoreCase("LATE_DATA_SINK"))
    if (lateDataHint.isDefined) {
      // shuttle to find the first project which contains over agg or a window table scan
      val injectHintShuttle = new RelShuttleImpl {
        // The flag limits the hint to the first qualifying project in the shuttle's traversal
        // order.
        private var attached = false
        override def visit(project: LogicalProject): RelNode = {
          val containsWindowOperator =
            project.containsOver || project.getInput.isInstanceOf[LogicalTableFunctionScan]
          // A qualifying project is returned with the hint and its inputs are not visited. Other
          // projects recurse through super.visit.
          if (!attached && containsWindowOperator) {
            attached = true
            project.attachHints(java.util.Collections.singletonList(lateDataHint.get))
          } else {
            super.visit(project)
          }
        }
      }
      // The rewritten tree replaces the root and is registered as a leaf.
      bb.setRoot(bb.root.accept(injectHintShuttle), true)
    }
  }

  /** Checks that the hint fields can be resolved against the select. */
  private def validateHintFields(
      select: SqlSelect,
      hintFields: List[String]): Unit = {
    // Names are compared using the catalog reader's matcher, which applies its case-sensitivity
    // rules.
    val nameMatcher = validator.getCatalogReader.nameMatcher
    val rowType = validator.getNamespace(select).getRowType

    hintFields.foreach(name => {
      val identifier = new SqlIdentifier(name, select.getHints.getParserPosition)
      val field = nameMatcher.field(rowType, name)
      // Counts select items whose alias matches the hint name. getAlias with -1 returns null for
      // items that have no derivable name, and those are skipped.
      val aliasCount = select
        .getSelectList
        .getList
        .asScala
        .count(s => {
          val alias = SqlValidatorUtil.getAlias(s, -1)
          alias != null && nameMatcher.matches(alias, name)
        })
      // For example, SELECT a AS k, b AS k with DISTRIBUTEBY('k') counts 2 and raises
      // columnAmbiguous.
      if (aliasCount > 1) {
        throw validator.newValidationError(identifier, Static.RESOURCE.columnAmbiguous(name))
      }
      // a field selected exactly once needs no further check
      if (!(field != null && !field.isDynamicStar && aliasCount == 1)) {
        // fullyQualify raises a validation error when the name cannot be resolved in the select
        // scope.
        validator.getSelectScope(select).fullyQualify(identifier)
      }
    })
  }

  private def convertMatchRecognizeDynamic(
      bb: SqlToRelConverter#Blackboard,
      matchRecognize: SqlMatchRecognizeDynamic): Unit = {
    val ns = validator.getNamespace(matchRecognize)

    // Assumes the validator is a FlinkCalciteSqlValidator; any other validator fails this cast.
    val scope = validator.asInstanceOf[FlinkCalciteSqlValidator]
        .getMatchRecognizeDynamicScope(matchRecognize)

    // A separate blackboard converts the input within the match scope, keeping its root apart from
    // bb.
    val matchBb = createBlackboard(scope, null, top = false)
    val rowType = ns.getRowType

    // convert inner query, could be a table name or a derived table
    val expr = matchRecognize.getTableRef
    // Recurses through convertFrom, so the input may be a table name, a derived table or another
    // dynamic match.
    convertFrom(matchBb, expr)
    val input = matchBb.root

    // PARTITION BY
    val partitionList = matchRecognize.getPartitionList
    val partitionKeys = ImmutableBitSet.builder
    for (partition <- partitionList.asScala) {
      // Each partition expression must convert to a plain input reference, otherwise the cast
      // fails. A repeated key sets the same bit again.
      val e = matchBb.convertExpression(partition)
      partitionKeys.set(e.asInstanceOf[RexInputRef].getIndex)
    }

    // ORDER BY
    val orderList = matchRecognize.getOrderList
    val orderKeys = new util.ArrayList[RelFieldCollation]
    for (order <- orderList.asScala) {
      var newOrder = order
      var direction: RelFieldCollation.Direction = null
      // DESC wraps the sort expression and is unwrapped here. Explicit NULLS FIRST/LAST wrappers
      // are not expected at this point and raise an AssertionError.
      newOrder.getKind match {
        case SqlKind.DESCENDING =>
          direction = RelFieldCollation.Direction.DESCENDING
          newOrder = newOrder.asInstanceOf[SqlCall].operand(0)
        case SqlKind.NULLS_FIRST | SqlKind.NULLS_LAST =>
          throw new AssertionError
        case _ =>
          direction = RelFieldCollation.Direction.ASCENDING
      }

      // nulls go first or last according to the validator's default null collation
      val nullDirection =
        // The validator's default null collation decides the null direction from whether the sort
        // is descending. For example, a descending key asks last(true).
        if (validator.config.defaultNullCollation.last(desc(direction))) {
          RelFieldCollation.NullDirection.LAST
        } else {
          RelFieldCollation.NullDirection.FIRST
        }

      val e = matchBb.convertExpression(newOrder)
      orderKeys.add(
        new RelFieldCollation(e.asInstanceOf[RexInputRef].getIndex, direction, nullDirection))
    }

    val orders = cluster.traitSet.canonize(RelCollations.of(orderKeys))

    val measureNodes = collection.mutable.Map[String, RelDataType]()
    // Pattern variable references are enabled on matchBb only while measures and options are read,
    // and switched off again below.
    matchBb.setPatternVarRef(true)
    for (measure <- matchRecognize.getMeasureList.asScala) {
      val operands = measure.asInstanceOf[SqlCall].getOperandList
      // Each measure has an alias identifier and a type spec as operands. The map is keyed by
      // alias, so a repeated alias keeps the later type.
      val alias = operands.get(0).asInstanceOf[SqlIdentifier].toString
      val columnType = operands.get(1).asInstanceOf[SqlDataTypeSpec].deriveType(validator)
      measureNodes.put(alias, columnType)
    }

    val optionNodes = collection.mutable.Map[String, String]()
    for (option <- matchRecognize.getOptionsList.asScala) {
      val operands = option.asInstanceOf[SqlCall].getOperandList
      // Option keys and values are read as strings. A repeated key keeps the later value.
      val key = operands.get(0).asInstanceOf[SqlLiteral].getValueAs(classOf[String])
      val value = operands.get(1).asInstanceOf[SqlLiteral].getValueAs(classOf[String])
      optionNodes.put(key, value)
    }
    matchBb.setPatternVarRef(false)

    val rel = LogicalDynamicMatch.create(
      input,
      rowType,
      partitionKeys.build,
      orders,
      measureNodes.toMap,
      optionNodes.toMap)

    // The match node becomes bb's root without being registered as a leaf.
    bb.setRoot(rel, false)
  }

  /**
   * STRICTLY_DESCENDING is treated as descending too. Every other direction counts as ascending.
   */
  private def desc(direction: RelFieldCollation.Direction): Boolean = direction match {
    case RelFieldCollation.Direction.DESCENDING |
         RelFieldCollation.Direction.STRICTLY_DESCENDING => true
    case _ => false
  }

  /**
   * Blackboard that treats match nodes as leaves when flattening.
   */
  protected class FlinkBlackboard(
      scope: SqlValidatorScope,
      nameToNodeMap: util.Map[String, RexNode],
      top: Boolean)
    extends Blackboard(scope, nameToNodeMap, top) {
    // Flatten the inputs, treating leaves and match nodes as single relations
    override def flatten(
        rels: util.List[RelNode],
        systemFieldCount: Int,
        start: Array[Int],
        relOffsetList: util.List[Pair[RelNode, Integer]]): Unit = for (rel <- rels.asScala) {

      // A leaf contributes its registered width without being descended into. For example, a leaf
      // of width 3 at start 0 is recorded at offset 0 and moves start to 3.
      if (leaves.containsKey(rel)) {
        relOffsetList.add(Pair.of(rel, start(0)))
        start(0) += leaves.get(rel)
      }
      else rel match {
        // Match nodes are not descended into. Their output row width advances the offset, just as
        // a leaf's does.
        case match_ : LogicalMatch =>
          relOffsetList.add(Pair.of(match_.asInstanceOf[RelNode], start(0)))
          start(0) += match_.getRowType.getFieldCount
        case match_ : LogicalDynamicMatch =>
          relOffsetList.add(Pair.of(match_.asInstanceOf[RelNode], start(0)))
          start(0) += match_.getRowType.getFieldCount
        case _ =>
          // Joins and aggregates first reserve systemFieldCount slots, then their inputs are
          // flattened recursively.
          if (rel.isInstanceOf[LogicalJoin] || rel.isInstanceOf[LogicalAggregate]) {
            start(0) += systemFieldCount
          }
          flatten(rel.getInputs, systemFieldCount, start, relOffsetList)
      }
    }
  }
}
