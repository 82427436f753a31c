"""Multilang protocol of the test components. serializer json: a JSON message, then a line "end";
msgpack: one MessagePack value per message (storm.serializer.MessagePackSerializer)."""
import json
import os
import sys


class Channel:
    def __init__(self, serializer):
        self.msgpack = None
        if serializer == "msgpack":
            import msgpack
            self.msgpack = msgpack
            self.unpacker = msgpack.Unpacker(raw=False)

    def read(self):
        while self.msgpack:
            for msg in self.unpacker:
                return msg
            data = os.read(sys.stdin.fileno(), 65536)
            if not data:
                raise EOFError()
            self.unpacker.feed(data)
        lines = []
        for line in sys.stdin:
            if line.strip() == "end":
                return json.loads("".join(lines))
            lines.append(line)
        raise EOFError()

    def send(self, msg):
        if self.msgpack:
            sys.stdout.buffer.write(self.msgpack.packb(msg, use_bin_type=True))
            sys.stdout.buffer.flush()
        else:
            sys.stdout.write(json.dumps(msg) + "\nend\n")
            sys.stdout.flush()


def start():
    """Reads --args, answers the handshake (a pid file in pidDir, then the pid); returns (args, conf, channel)."""
    args = json.loads(sys.argv[sys.argv.index("--args") + 1])
    channel = Channel(args.get("serializer", "json"))
    setup = channel.read()
    pid = os.getpid()
    open(os.path.join(setup["pidDir"], str(pid)), "w").close()
    channel.send({"pid": pid})
    return args, setup["conf"], channel
