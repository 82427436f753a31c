"""Test spout: on each "next" emits the line "<prefix>-<i>" (i from 0 to count-1) until count lines are out."""
from multilang import start

args, conf, channel = start()
emitted = 0
while True:
    msg = channel.read()
    if msg.get("command") == "next" and emitted < args["count"]:
        channel.send({"command": "emit", "tuple": ["%s-%d" % (args["prefix"], emitted)], "need_task_ids": False})
        emitted += 1
    channel.send({"command": "sync"})
