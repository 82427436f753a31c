"""Test bolt: appends the first value of each tuple to the file args["out_file"] and acks it."""
from multilang import start

args, conf, channel = start()
with open(args["out_file"], "a") as out:
    while True:
        tup = channel.read()
        if tup["stream"] == "__heartbeat":
            channel.send({"command": "sync"})
            continue
        out.write("%s\n" % tup["tuple"][0])
        out.flush()
        channel.send({"command": "ack", "id": tup["id"]})
