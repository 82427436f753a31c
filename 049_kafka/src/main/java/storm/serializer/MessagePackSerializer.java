/*
 * The shell component calls initialize once with the subprocess pipes, then connect for the
 * handshake, then writes and reads messages as tuples flow. Outgoing Java values go through pack,
 * which recurses through maps and collections; incoming values are unpacked by toJava into plain
 * Java objects, and readShellMsg maps those onto ShellMsg fields, filling defaults where keys are
 * absent.
 */
package storm.serializer;

import backtype.storm.multilang.BoltMsg;
import backtype.storm.multilang.ISerializer;
import backtype.storm.multilang.NoOutputException;
import backtype.storm.multilang.ShellMsg;
import backtype.storm.multilang.SpoutMsg;
import backtype.storm.task.TopologyContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

import shade.storm.org.json.simple.JSONValue;

/**
 * Multilang serializer ({@code serializer: msgpack}) that speaks the JSON protocol's messages in
 * MessagePack. Framing: every message is one MessagePack value, written back to back with no
 * separator (MessagePack values are self-delimiting). The messages carry the same keys as the
 * JSON protocol: the handshake {pidDir, conf, context} answered by {pid}; bolt tuples {id, comp,
 * stream, task, tuple}; spout commands {command, id}; task ids as an array; and from the
 * subprocess {command, id, anchors, stream, task, need_task_ids, tuple, msg, name, params,
 * level}. Maps and lists nest, integers arrive as long, strings as UTF-8, byte[] as binary.
 */
public class MessagePackSerializer implements ISerializer {
  /**
   * Named from the subprocess's view: processIn packs into its input, processOut unpacks from its
   * output.
   */
  private transient MessagePacker processIn;
  private transient MessageUnpacker processOut;

  @Override
  public void initialize(OutputStream processIn, InputStream processOut) {
    // The default packer buffers its output, which is why writeMessage flushes after every
    // message.
    this.processIn = MessagePack.newDefaultPacker(processIn);
    this.processOut = MessagePack.newDefaultUnpacker(processOut);
  }

  @Override
  public Number connect(Map conf, TopologyContext context) throws IOException, NoOutputException {
    Map<String, Object> setup = new LinkedHashMap<>();
    setup.put("pidDir", context.getPIDDir());
    setup.put("conf", conf);
    // the same context object the JSON protocol sends: task->component, taskid, componentid, streams...
    setup.put("context", JSONValue.parse(context.toJSONString()));
    writeMessage(setup);
    // The reply must be a map, or the cast throws ClassCastException; its pid arrives as a Long,
    // since toJava turns every integer into a long.
    return (Number) ((Map) readMessage()).get("pid");
  }

  @Override
  public void writeBoltMsg(BoltMsg msg) throws IOException {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("id", msg.getId());
    m.put("comp", msg.getComp());
    m.put("stream", msg.getStream());
    m.put("task", msg.getTask());
    m.put("tuple", msg.getTuple());
    writeMessage(m);
  }

  @Override
  public void writeSpoutMsg(SpoutMsg msg) throws IOException {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("command", msg.getCommand());
    m.put("id", msg.getId());
    writeMessage(m);
  }

  @Override
  public void writeTaskIds(List<Integer> taskIds) throws IOException {
    // Task ids go out as a bare array, not wrapped in a map.
    writeMessage(taskIds);
  }

  @Override
  public ShellMsg readShellMsg() throws IOException, NoOutputException {
    Object message = readMessage();
    // A bare array or scalar from the subprocess is rejected here instead of failing later in a
    // cast.
    if (!(message instanceof Map)) {
      throw new IOException("expected a map from the subprocess, got: " + message);
    }
    Map msg = (Map) message;
    ShellMsg shellMsg = new ShellMsg();
    String command = (String) msg.get("command");
    shellMsg.setCommand(command);
    shellMsg.setId(msg.get("id"));
    shellMsg.setMsg((String) msg.get("msg"));
    String stream = (String) msg.get("stream");
    // A message with no stream key is taken as emitted on the "default" stream.
    shellMsg.setStream(stream == null ? "default" : stream);
    Object task = msg.get("task");
    // Absent task becomes 0; the value is read through Number because integers arrive as Long.
    shellMsg.setTask(task == null ? 0 : ((Number) task).longValue());
    Object needTaskIds = msg.get("need_task_ids");
    // need_task_ids defaults to true when absent; a present value must be a Boolean or the cast
    // throws.
    shellMsg.setNeedTaskIds(needTaskIds == null || (Boolean) needTaskIds);
    shellMsg.setTuple((List<Object>) msg.get("tuple"));
    Object anchors = msg.get("anchors");
    // Anchors may be one id string or a list of them; any other type adds no anchor.
    if (anchors instanceof String) {
      shellMsg.addAnchor((String) anchors);
    } else if (anchors instanceof List) {
      for (Object anchor : (List) anchors) {
        shellMsg.addAnchor((String) anchor);
      }
    }
    shellMsg.setMetricName((String) msg.get("name"));
    shellMsg.setMetricParams(msg.get("params"));
    if ("log".equals(command)) {
      Object level = msg.get("level");
      // Only log messages get a level, defaulting to INFO's ordinal; the long that arrives is
      // narrowed to int.
      shellMsg.setLogLevel(level == null ? ShellMsg.ShellLogLevel.INFO.ordinal() : ((Number) level).intValue());
    }
    return shellMsg;
  }

  private void writeMessage(Object message) throws IOException {
    pack(message);
    // Without the flush the message could sit in the packer's buffer while the subprocess waits
    // for it.
    processIn.flush();
  }

  private void pack(Object o) throws IOException {
    if (o == null) {
      processIn.packNil();
    } else if (o instanceof Boolean) {
      processIn.packBoolean((Boolean) o);
    } else if (o instanceof Float || o instanceof Double) {
      processIn.packDouble(((Number) o).doubleValue());
    } else if (o instanceof Number) {
      // Every other Number, such as Integer or Short, is packed as a MessagePack integer through
      // longValue.
      processIn.packLong(((Number) o).longValue());
    } else if (o instanceof byte[]) {
      byte[] bytes = (byte[]) o;
      processIn.packBinaryHeader(bytes.length);
      processIn.writePayload(bytes);
    } else if (o instanceof Map) {
      Map<?, ?> map = (Map<?, ?>) o;
      // The header takes the entry count from size, then each entry is packed as key followed by
      // value.
      processIn.packMapHeader(map.size());
      for (Map.Entry<?, ?> e : map.entrySet()) {
        pack(e.getKey());
        pack(e.getValue());
      }
    } else if (o instanceof Collection) {
      Collection<?> items = (Collection<?>) o;
      processIn.packArrayHeader(items.size());
      for (Object item : items) {
        pack(item);
      }
    } else {
      // Strings and any other type not matched above are packed as their toString text.
      processIn.packString(o.toString());
    }
  }

  private Object readMessage() throws IOException, NoOutputException {
    // At the end of the stream hasNext is false, so a closed subprocess pipe surfaces as
    // NoOutputException.
    if (!processOut.hasNext()) {
      throw new NoOutputException("Pipe to subprocess seems to be broken! No output read.");
    }
    return toJava(processOut.unpackValue());
  }

  private static Object toJava(Value v) {
    switch (v.getValueType()) {
      case NIL:
        return null;
      case BOOLEAN:
        return v.asBooleanValue().getBoolean();
      case INTEGER:
        // Every integer becomes a Long whatever width it was packed with, so readers cast to
        // Number, not Integer.
        return v.asIntegerValue().toLong();
      case FLOAT:
        return v.asFloatValue().toDouble();
      case STRING:
        return v.asStringValue().asString();
      case BINARY:
        return v.asBinaryValue().asByteArray();
      case ARRAY:
        List<Object> list = new ArrayList<>();
        for (Value item : v.asArrayValue()) {
          list.add(toJava(item));
        }
        return list;
      case MAP:
        // Keys are converted too, so string keys come back as String and lookups such as
        // get("command") find them; entry order is not kept.
        Map<Object, Object> map = new HashMap<>();
        for (Map.Entry<Value, Value> e : v.asMapValue().entrySet()) {
          map.put(toJava(e.getKey()), toJava(e.getValue()));
        }
        return map;
      default:
        // Reached by value types with no case above, such as MessagePack extension values, which
        // come back as their text.
        return v.toString();
    }
  }
}
