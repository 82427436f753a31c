/*
 * Turns user partition conditions into the list of ODPS partition strings to read, and classifies
 * raw spec strings. filter walks the distinct conditions, sets flags in a boolean array indexed by
 * positions in the input list, then emits the flagged partitions in input order. max_pt() and
 * max_pt_with_done() conditions go through getMaxPartition, which sorts the data partitions in
 * descending order and parses the condition with validateAndParseMaxPartStr. Other conditions
 * become full-match regular expressions in which * stands for any text. A max_two_pt() condition
 * short-circuits, returning only the top two data partitions.
 */
package com.alibaba.ververica.connectors.odps.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.shaded.odps.com.aliyun.odps.Partition;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.table.api.TableException;
import org.apache.flink.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Partition-selector for filtering ODPS partitions.
 */
public class PartitionConditionParser {

	private static final Logger LOGGER = LoggerFactory.getLogger(PartitionConditionParser.class);

	/**
	 * These keywords are matched as substrings. None of them contains another, so the contains
	 * checks in filter never overlap.
	 */
	private static final String MAX_PT_KEYWORD = "max_pt()";

	public static final String MAX_TWO_PT_KEYWORD = "max_two_pt()";

	private static final String MAX_PT_WITH_DONE_KEYWORD = "max_pt_with_done()";

	private static final String REGEX_PT_KEYWORD = "regex:";

	public static final String PARTITION_DELIMITER = ",";

	/**
	 * Check if is a single fixed partition.
	 * @param partitionSpec The raw partition spec.
	 * @return Whether the partition is fixed.
	 */
	public static boolean isFixedSinglePartition(String partitionSpec) {
		if (StringUtils.isNullOrWhitespaceOnly(partitionSpec)) {
			return false;
		}
		// "pt=a" is fixed; "pt=a,pt=b", "pt=*", "regex:pt=a" and any spec containing a max keyword
		// are not.
		return !partitionSpec.contains(MAX_PT_KEYWORD) && !partitionSpec.contains(MAX_TWO_PT_KEYWORD) &&
			!partitionSpec.contains(MAX_PT_WITH_DONE_KEYWORD) && !partitionSpec.startsWith(REGEX_PT_KEYWORD) &&
			!partitionSpec.contains("*") && !partitionSpec.contains(PARTITION_DELIMITER);
	}

	/**
	 * "max_pt()" or "pt=max_pt()" gives 1, and "max_two_pt()" gives 2. Anything with a comma,
	 * blank input, or max_pt_with_done() gives 0.
	 */
	public static long getMaxNumFromSpec(String partitionSpec) {
		if (StringUtils.isNullOrWhitespaceOnly(partitionSpec)) {
			return 0;
		}

		if (partitionSpec.contains(MAX_PT_KEYWORD) && !partitionSpec.contains(",")) {
			return 1;
		} else if (partitionSpec.contains(MAX_TWO_PT_KEYWORD) && !partitionSpec.contains(",")) {
			return 2;
		}
		return 0;
	}

	/**
	 * Filter the partitions with input expression.
	 *
	 * @param partitions The ODPS table partition.
	 * @param conditions The expression. Note, * represents any arbitrary characters.
	 * @return The filtered partitions.
	 */
	public static List<String> filter(List<Partition> partitions, List<String> conditions) {
		// Null or empty partitions give an empty list, whatever the conditions are.
		if (partitions == null || partitions.isEmpty()) {
			return new ArrayList<>();
		}
		if (conditions == null || conditions.isEmpty()) {
			// if we don't specify the condition, consume all the partition
			return partitions.stream()
				.map(p -> OdpsUtils.partitionSpecToString(p.getPartitionSpec()))
				.collect(Collectors.toList());
		}
		// Duplicate conditions collapse. HashSet iteration order is unspecified, but this does not
		// change the result, because flags are only ever set and max_two_pt() returns at once.
		Set<String> distinctConditions = new HashSet<>(conditions);
		boolean[] matchedFlags = new boolean[partitions.size()];
		// Find partitions matching each condition
		for (String condition : distinctConditions) {
			if (condition.contains(MAX_PT_KEYWORD)) {
				// max_pt matching
				Tuple2<Partition, Integer> maxPartition = getMaxPartition(partitions, condition, false);
				if (maxPartition != null) {
					matchedFlags[maxPartition.f1] = true;
				}
			} else if (condition.contains(MAX_PT_WITH_DONE_KEYWORD)) {
				// max_pt_with_done matching
				Tuple2<Partition, Integer> maxPtWithDone = getMaxPartition(partitions, condition, true);
				if (maxPtWithDone != null) {
					matchedFlags[maxPtWithDone.f1] = true;
				}
			} else if (condition.contains(MAX_TWO_PT_KEYWORD)) {
				// For max_two_pt should compare two partitions and return them directly if matched.
				List<String> max2Partitions = new ArrayList<>();
				// List.sort reorders the caller's list. The comparator gives descending order,
				// comparing values as strings in spec1's key order, so "pt=9" sorts ahead of
				// "pt=10".
				partitions.sort((p1, p2) -> {
					PartitionSpec spec1 = p1.getPartitionSpec();
					PartitionSpec spec2 = p2.getPartitionSpec();
					for (String key : spec1.keys()) {
						int compare = spec2.get(key).compareTo(spec1.get(key));
						if (compare != 0) {
							return compare;
						}
					}
					return 0;
				});
				List<Partition> dataPartitions = partitions.stream()
					.filter(p -> !OdpsUtils.isDoneFlagPartition(p))
					.collect(Collectors.toList());
				if (dataPartitions.size() > 0) {
					max2Partitions.add(0, OdpsUtils.partitionSpecToString(dataPartitions.get(0).getPartitionSpec()));
				}
				if (dataPartitions.size() > 1) {
					// Inserting at index 0 leaves the result ascending: a sort to c,b,a gives [b,
					// c]. .done partitions are skipped, and matches from other
					// conditions are dropped.
					max2Partitions.add(0, OdpsUtils.partitionSpecToString(dataPartitions.get(1).getPartitionSpec()));
				}
				return max2Partitions;
			} else {
				// regex matching
				String regexCondition = condition;
				if (regexCondition.startsWith(REGEX_PT_KEYWORD)) {
					regexCondition = regexCondition.substring(REGEX_PT_KEYWORD.length());
				}
				// After any "regex:" prefix is stripped, each * becomes a group that matches any
				// characters, newlines included. For example, "pt=a*" becomes "pt=a([\w\W]*)" and
				// matches "pt=abc". Other regex characters keep their regex meaning.
				regexCondition = regexCondition.replaceAll("\\*", "([\\\\w\\\\W]*)");
				Pattern pattern = Pattern.compile(regexCondition);
				// matching the partition that meets expression
				for (int index = 0; index < partitions.size(); index++) {
					Partition p = partitions.get(index);
					// .done partitions never match a regex condition.
					if (OdpsUtils.isDoneFlagPartition(p)) {
						continue;
					}
					String partStr = OdpsUtils.partitionSpecToString(p.getPartitionSpec());
					Matcher matcher = pattern.matcher(partStr);
					// matches() requires the whole partition string to fit, not just a substring
					// of it.
					if (matcher.matches()) {
						matchedFlags[index] = true;
					}
				}
			}
		}
		// Collect all the matched partitions
		List<String> matchedPartitions = new ArrayList<>();
		// Output follows the order of the input list, not the order of the conditions.
		for (int index = 0; index < partitions.size(); index++) {
			if (matchedFlags[index]) {
				matchedPartitions.add(OdpsUtils.partitionSpecToString(partitions.get(index).getPartitionSpec()));
			}
		}
		LOGGER.info("Matched partitions: {}", String.join(",", matchedPartitions));
		return matchedPartitions;
	}

	/**
	 * Returns the highest non-.done partition that satisfies the condition, paired with its index
	 * in the original list so that filter can set the right flag, or null when none qualifies.
	 */
	private static Tuple2<Partition, Integer> getMaxPartition(
		List<Partition> partitions, String maxPtCondition, boolean withDoneFlag) {

		List<Tuple2<Partition, Integer>> partitionsWithIndice = new ArrayList<>();
		Set<String> donePartStrs = new HashSet<>();

		// Collect all the *.done partitions
		for (int index = 0; index < partitions.size(); index++) {
			Partition p = partitions.get(index);
			if (OdpsUtils.isDoneFlagPartition(p)) {
				donePartStrs.add(OdpsUtils.partitionSpecToString(p.getPartitionSpec()));
			} else {
				partitionsWithIndice.add(new Tuple2<>(p, index));
			}
		}

		// Sort the basic partitions to find max partition accurately
		partitionsWithIndice.sort((p1, p2) -> {
			PartitionSpec spec1 = p1.f0.getPartitionSpec();
			PartitionSpec spec2 = p2.f0.getPartitionSpec();
			for (String key : spec1.keys()) {
				int compare = spec2.get(key).compareTo(spec1.get(key));
				if (compare != 0) {
					return compare;
				}
			}
			return 0;
		});

		// Parsing happens after sorting; an invalid condition throws TableException from here.
		MaxPartParseResult parseResult = validateAndParseMaxPartStr(maxPtCondition);
		String specifiedPartSpec = parseResult.specifiedPartSpec;
		String specifiedPartColumn = parseResult.specifiedPartColumn;

		Tuple2<Partition, Integer> maxPartition = null;
		for (Tuple2<Partition, Integer> p : partitionsWithIndice) {
			PartitionSpec spec = p.f0.getPartitionSpec();
			String specStr = OdpsUtils.partitionSpecToString(spec);
			List<String> specArr = Arrays.asList(specStr.split(","));

			// Without a fixed part, the first, highest candidate wins. With withDoneFlag, a
			// candidate wins only if "<its spec string>.done" is among the .done partitions.
			if (specifiedPartSpec == null) {
				if (withDoneFlag) {
					String donePartSpec = specStr + ".done";
					if (donePartStrs.contains(donePartSpec)) {
						maxPartition = p;
						break;
					}
				} else {
					maxPartition = p;
					break;
				}
			} else {
				// For the condition "pt1=a,pt2=max_pt()", specifiedPartSpec is "pt1=a" and the
				// column is "pt2". A candidate needs "pt1=a" as one of its comma-split pieces and
				// must have a pt2 value.
				if (specArr.contains(specifiedPartSpec) && spec.get(specifiedPartColumn) != null) {
					if (withDoneFlag) {
						String donePartSpec = specStr + ".done";
						if (donePartStrs.contains(donePartSpec)) {
							maxPartition = p;
							break;
						}
					} else {
						maxPartition = p;
						break;
					}
				}
			}
		}
		return maxPartition;
	}

	/**
	 * Validates and parses max_pt and max_pt_with_done to return partSpec and partColumn.
	 * @param maxPtCondition The input expression.
	 * @return The parsed maxPartResult with partSpec and partColumn.
	 */
	private static MaxPartParseResult validateAndParseMaxPartStr(String maxPtCondition) {
		// Two comma parts put the max keyword on either side: "pt2=max_pt(),pt1=a" and
		// "pt1=a,pt2=max_pt()" both give spec "pt1=a" and column "pt2". If the first part has a
		// keyword but does not parse, the second part is not tried.
		String[] subParts = maxPtCondition.split(",");
		if (subParts.length == 2) {
			if (subParts[0].contains(MAX_PT_KEYWORD) || subParts[0].contains(MAX_PT_WITH_DONE_KEYWORD)) {
				String maxPtColumn = parseSpecifiedMaxPartColumn(subParts[0]);
				if (maxPtColumn != null) {
					return new MaxPartParseResult(subParts[1], maxPtColumn);
				}
			} else if (subParts[1].contains(MAX_PT_KEYWORD) || subParts[1].contains(MAX_PT_WITH_DONE_KEYWORD)) {
				String maxPtColumn = parseSpecifiedMaxPartColumn(subParts[1]);
				if (maxPtColumn != null) {
					return new MaxPartParseResult(subParts[0], maxPtColumn);
				}
			}
		} else if (subParts.length == 1) {
			// validate max_pt() or max_pt_with_done()
			if (maxPtCondition.equals(MAX_PT_KEYWORD) || maxPtCondition.equals(MAX_PT_WITH_DONE_KEYWORD)) {
				return new MaxPartParseResult(null, null);
			} else {
				String maxPtColumn = parseSpecifiedMaxPartColumn(maxPtCondition);
				if (maxPtColumn != null) {
					return new MaxPartParseResult(null, maxPtColumn);
				}
			}
		}
		// Reached for three or more comma parts, and for any part that does not parse.
		LOGGER.error("Partition condition format is invalid! Input partition is {}", maxPtCondition);
		throw new TableException("Partition specific format is invalid!");
	}

	/**
	 * The input must split into exactly two pieces on "=", with the right one exactly a keyword:
	 * "pt=max_pt()" gives "pt", while " pt = max_pt()" or "a=b=max_pt()" gives null.
	 */
	private static String parseSpecifiedMaxPartColumn(String maxPartSubStr) {
		String[] kv = maxPartSubStr.split("=");
		if (kv.length == 2 && (kv[1].equals(MAX_PT_KEYWORD) || kv[1].equals(MAX_PT_WITH_DONE_KEYWORD))) {
			return kv[0];
		} else {
			return null;
		}
	}

	/**
	 * A null specifiedPartSpec means no fixed partition values restrict the max search.
	 */
	private static class MaxPartParseResult {
		private String specifiedPartSpec;
		private String specifiedPartColumn;

		private MaxPartParseResult(String specifiedPartSpec, String specifiedPartColumn) {
			this.specifiedPartSpec = specifiedPartSpec;
			this.specifiedPartColumn = specifiedPartColumn;
		}
	}

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private PartitionConditionParser() {
	}
}
