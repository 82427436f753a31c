package com.huawei.flink.util.log;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J6: each line written to the stream becomes one log event at the stream's level. */
class LoggerStreamTest {

	private final List<String> events = new ArrayList<>();

	/** A logger that records "level message" for each event. */
	private final Logger logger = (Logger) Proxy.newProxyInstance(
			Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
			(proxy, method, args) -> events.add(method.getName() + " " + args[0]));

	@Test
	void logsOneEventPerLine() throws Exception {
		try (LoggerStream stream = new LoggerStream(logger, "ERROR")) {
			stream.write("disk full\nretrying\npart".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(List.of("error disk full", "error retrying"), events);
	}

	@Test
	void otherLevelsLogAtInfo() throws Exception {
		new LoggerStream(logger, "WARN").write("started\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of("info started"), events);
	}
}
