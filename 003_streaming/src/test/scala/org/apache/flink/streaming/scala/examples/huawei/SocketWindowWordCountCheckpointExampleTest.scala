package org.apache.flink.streaming.scala.examples.huawei

import java.io.{ByteArrayOutputStream, File, PrintStream}
import java.net.{BindException, InetAddress, ServerSocket}
import java.nio.charset.StandardCharsets.UTF_8

import org.junit.jupiter.api.Assertions.{assertTrue, fail}
import org.junit.jupiter.api.Test

/**
 * J9: lines written to the job's socket, localhost:12345 (served here by a ServerSocket on 127.0.0.1), are counted
 * per 5 s window; the job id and the path of a savepoint that exists are printed.
 */
class SocketWindowWordCountCheckpointExampleTest {

  @Test
  def countsWordsPerWindowAndTakesASavepoint(): Unit = {
    val server = try new ServerSocket(12345, 1, InetAddress.getByName("127.0.0.1")) catch {
      case e: BindException => fail[ServerSocket]("port 12345 on 127.0.0.1, the job's own, is taken by another process: " + e)
    }
    // the accepted socket stays reachable until the end: a collected one is closed, which would end the job early
    val clients = new java.util.concurrent.ConcurrentLinkedQueue[java.net.Socket]()
    val feeder = new Thread(() => {
      val client = server.accept()
      clients.add(client)
      client.getOutputStream.write("a b a\n".getBytes(UTF_8))
      client.getOutputStream.flush()
    })
    feeder.start()
    val out = new ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(new PrintStream(out, true))
    try {
      SocketWindowWordCountCheckpointExample.main(Array())
      val deadline = System.currentTimeMillis() + 15000
      while (!out.toString.contains("WordWithCount(a,2)") && System.currentTimeMillis() < deadline) Thread.sleep(200)
    } finally {
      System.setOut(stdout)
      clients.forEach(_.close())
      server.close() // the job's socket source ends with the test
    }

    val lines = out.toString.split("\\R")
    assertTrue(lines.contains("WordWithCount(a,2)") && lines.contains("WordWithCount(b,1)"), out.toString)
    val jobId = lines.find(_.matches("[0-9a-f]{32}")).getOrElse(fail[String]("no job id in: " + out))
    val savepoint = lines.find(_.startsWith("savepoint dir: ")).getOrElse(fail[String]("no savepoint in: " + out))
      .stripPrefix("savepoint dir: ")
    val dir = new File(new org.apache.flink.core.fs.Path(savepoint).toUri.getPath)
    assertTrue(dir.getName.startsWith("savepoint-" + jobId.take(6)) && new File(dir, "_metadata").isFile, savepoint)
  }
}
