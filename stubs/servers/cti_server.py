#!/usr/bin/env python3
"""Stand-in for the PBX's CTI server (the app's CTURL:CTPORT).

The protocol is the app's (status2/StatusConnection, socketclient/XmlResponseReader): the client
sends one UTF-8 text line per connection; the server answers with frames, each a 4-byte
little-endian length and that many bytes of UTF-8 XML.

- A status login (the 21 comma-separated fields, CTUSERNAME second) stays open: it gets the
  <UserStatus> entries of everybody at once and again on every change, and the
  <ServerClientCommand>s typed on this server's console. The login's NAME, ANKN and CTEPOST
  (fields 6-8) become that user's name, extension and e-mail.
- "USERSTATUS,<user>,<password>,<UserStatus XML>" stores that user's own status and pushes it.
- "CMD,<user>,name=value&..." runs a command, named by its "cmd" value as the configuration's
  templates name them (CTCHATDATA, CTGETCHATS, IPCALLTHRDATA): cmd=chat (postvar1 partner,
  postvar2 hex text) stores a chat message, cmd=getchats (postvar1 last seen id, postvar2 count,
  postvar3 partner) answers the stored messages, cmd=ipcallthrough (postvar3 number) answers the
  access code the app dials after the switchboard; any other command is answered
  <response>OK</response>.
  It commands no phones.

Colleagues come from a seed file of <UserStatus> elements (colleagues.xml beside this file).
Console lines: "[@user] [user=ID] COMMAND [PARA1 [PARA2]]" pushes a ServerClientCommand to every
status login (or to that user's); its scuserid, the user the command is about (the chat partner of
command 4, the colleague of command 6), is ID, else that user; for commands 2 and 3, PARA1 is a
list "name=extension,...". The unread count (reserved11) of a status is the number of that user's
unread messages to the viewer; the viewer's own status counts all its unread messages.
"close" closes every status login, as a server restart would.

Usage: cti_server.py [PORT [SEEDFILE]]   (0 or none: any free port); prints "listening on PORT".
"""
import os
import socket
import socketserver
import struct
import sys
import threading
import time
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

lock = threading.Lock()
statuses = {}      # user id (upper case) -> {field: text}, in arrival order
order = []
logins = []        # (user id, socket)
messages = []      # dicts: from, to, text (hex), time, id, read


def frame(xml):
    data = ("<reply>" + xml + "</reply>").encode("utf-8")
    return struct.pack("<i", len(data)) + data


def element(name, fields):
    return "<%s>%s</%s>" % (name, "".join(
        "<%s>%s</%s>" % (k, escape(v), k) for k, v in fields.items()), name)


def store_status(fields):
    user = fields.get("userid", "").upper()
    if not user:
        return
    with lock:
        if user not in statuses:
            statuses[user] = {}
            order.append(user)
        statuses[user].update(fields)


def status_frame(viewer):
    with lock:
        parts = []
        for user in order:
            fields = dict(statuses[user])
            # The viewer's own entry counts all its unread messages.
            unread = sum(1 for m in messages
                         if user in (m["from"], viewer) and m["to"] == viewer and not m["read"])
            fields["reserved11"] = str(unread)
            parts.append(element("UserStatus", fields))
    return frame("<response>OK</response>" + "".join(parts))


def push(make, only=None):
    with lock:
        targets = [(u, s) for u, s in logins if only is None or u == only]
    for user, sock in targets:
        try:
            sock.sendall(make(user))
        except OSError:
            with lock:
                if (user, sock) in logins:
                    logins.remove((user, sock))


def push_statuses():
    push(status_frame)


def parse_status(xml_text):
    root = ET.fromstring(xml_text)
    return {child.tag.lower(): (child.text or "") for child in root}


def run_command(user, params):
    action = params.get("cmd", "")
    if action == "chat":
        with lock:
            messages.append({"from": user, "to": params.get("postvar1", "").upper(),
                             "text": params.get("postvar2", ""),
                             "time": time.strftime("%Y-%m-%dT%H:%M:%S", time.gmtime()),
                             "id": len(messages) + 1, "read": False})
        push_statuses()
        return "<response>OK</response>"
    if action == "getchats":
        partner = params.get("postvar3", "").upper()
        since = int(params.get("postvar1", "0") or 0)
        count = int(params.get("postvar2", "30") or 30)
        with lock:
            chat = [m for m in messages if m["id"] > since and
                    {m["from"], m["to"]} == {user, partner}][-count:]
            for m in chat:
                if m["to"] == user:
                    m["read"] = True
        push_statuses()
        return "<response>OK</response>" + "".join(element("Message", {
            "chuseridfrom": m["from"], "chuserid": m["to"], "chText": m["text"],
            "chTimestamp": m["time"], "chisread": "1" if m["read"] else "0",
            "chdbid": str(m["id"])}) for m in chat)
    if action == "ipcallthrough":
        number = params.get("postvar3", "")
        if not number:
            return "<response>No number to call</response>"
        return "<UserStatus><extension>," + escape(number) + "</extension></UserStatus>"
    return "<response>OK</response>"


class Handler(socketserver.BaseRequestHandler):
    def handle(self):
        reader = self.request.makefile("rb")
        line = reader.readline().decode("utf-8").rstrip("\r\n")
        if not line:
            return
        log("got: " + line)
        if line.startswith("CMD,"):
            _, user, rest = (line.split(",", 2) + ["", ""])[:3]
            params = {}
            for pair in rest.split("&"):
                name, _, value = pair.partition("=")
                params[name] = value
            self.request.sendall(frame(run_command(user.upper(), params)))
        elif line.startswith("USERSTATUS,"):
            _, user, _password, xml_text = line.split(",", 3)
            try:
                fields = parse_status(xml_text)
            except ET.ParseError as e:
                self.request.sendall(frame("<response>Bad status: %s</response>" % escape(str(e))))
                return
            fields["userid"] = fields.get("userid") or user
            store_status(fields)
            self.request.sendall(frame("<response>OK</response>"))
            push_statuses()
        else:
            fields = line.split(",")
            user = fields[1].upper() if len(fields) > 1 else ""
            if len(fields) > 7:
                store_status({"userid": user, "name": fields[5], "extension": fields[6],
                              "ctepost": fields[7]})
            with lock:
                logins.append((user, self.request))
            self.request.sendall(status_frame(user))
            # The login stays open until the client says exit or closes.
            while True:
                data = reader.readline()
                if not data or data.strip() == b"exit":
                    break
            with lock:
                if (user, self.request) in logins:
                    logins.remove((user, self.request))
        reader.readline()  # "exit"


def console():
    for line in sys.stdin:
        words = line.split()
        if not words:
            continue
        if words == ["close"]:
            with lock:
                for _, sock in logins:
                    sock.shutdown(socket.SHUT_WR)
            continue
        only = None
        if words[0].startswith("@"):
            only = words.pop(0)[1:].upper()
        about = words.pop(0)[5:].upper() if words[0].startswith("user=") else only
        command = words[0]
        para1 = words[1] if len(words) > 1 else ""
        para2 = words[2] if len(words) > 2 else ""
        fields = {"sccommand": command, "scpara1": para1, "scpara2": para2}
        if about:
            fields["scuserid"] = about
        body = element("ServerClientCommand", fields)
        if command in ("2", "3") and para1:
            groups = "".join(element("ctgroup", {"ctgroupname": n, "floatingextnumber": e})
                             for n, _, e in (g.partition("=") for g in para1.split(",")))
            body = body.replace("</ServerClientCommand>",
                                "<ctgroups>" + groups + "</ctgroups></ServerClientCommand>")
        log("push: " + body)
        push(lambda user: frame(body), only)


def log(text):
    sys.stderr.write("cti stand-in: " + text + "\n")
    sys.stderr.flush()


class Server(socketserver.ThreadingTCPServer):
    daemon_threads = True
    allow_reuse_address = True


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    seed = sys.argv[2] if len(sys.argv) > 2 else os.path.join(
        os.path.dirname(os.path.abspath(__file__)), "colleagues.xml")
    for entry in ET.parse(seed).getroot().iter("UserStatus"):
        store_status({child.tag.lower(): (child.text or "") for child in entry})
    server = Server(("127.0.0.1", port), Handler)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    print("listening on %d" % server.server_address[1], flush=True)
    console()
    # Console closed (e.g. started in the background): keep serving.
    threading.Event().wait()


if __name__ == "__main__":
    main()
