# Stand-in for the Karoseri app's backend (local development and tests only).
# No canned answers: every reply is computed from the in-memory state, which is
# loaded from data.json (next to this file) at start and then only lives in memory.
#
#   python3 stubs/backend/server.py [--port 8089] [--files DIR]
#
# API root: http://127.0.0.1:PORT/karoseri/api/   images: http://127.0.0.1:PORT/karoseri/gambar/<file>
import argparse
import json
import mimetypes
import os
import re
import secrets
import sys
import tempfile
import threading
import uuid
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

API = "/karoseri/api/"
GAMBAR = "/karoseri/gambar/"
TIME_FMT = "%Y-%m-%d %H:%M:%S"
UNIT_KEYS = ("namaunit", "deskripsiunit", "namauom")

lock = threading.Lock()
FILES_DIR = None
USERS = {}      # idpengguna -> user dict (password and fotoprofile change at run time)
NOTES = {}      # nosj -> note dict (+ "closed")
UNITS = {}      # idorder -> (note, tujuan, unit); unit gets "statusproses" and "barcode"
TOKENS = {}     # token -> idpengguna
SERAH = {}      # (nosj, tujuan_nama) -> hand-over record
next_idserah = [1]


def load_data(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    for u in data["users"]:
        USERS[u["idpengguna"]] = dict(u)
    for n in data["notes"]:
        NOTES[n["nosj"]] = n
        n["closed"] = False
        for t in n["tujuan"]:
            for u in t["unit"]:
                u["statusproses"], u["barcode"] = 1, None
                UNITS[int(u["idorder"])] = (n, t, u)


def store_file(filename, content):
    ext = os.path.splitext(filename or "")[1].lower()
    if not re.fullmatch(r"\.[a-z0-9]{1,5}", ext):
        ext = ""
    name = uuid.uuid4().hex + ext
    with open(os.path.join(FILES_DIR, name), "wb") as f:
        f.write(content)
    return name


def parse_multipart(ctype, body):
    """Returns (fields: name -> str, files: name -> (filename, bytes))."""
    fields, files = {}, {}
    m = re.search(r'boundary="?([^";]+)"?', ctype or "")
    if not m:
        return fields, files
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, sep, content = part.partition(b"\r\n\r\n")
        if not sep:
            continue
        if content.endswith(b"\r\n"):
            content = content[:-2]
        head = head.decode("utf-8", "replace")
        name = re.search(r'\bname="([^"]*)"', head)
        fname = re.search(r'\bfilename="([^"]*)"', head)
        if not name:
            continue
        if fname:
            if fname.group(1) and content:
                files[name.group(1)] = (fname.group(1), content)
        else:
            fields[name.group(1)] = content.decode("utf-8", "replace").strip()
    return fields, files


def tujuan_json(note, t):
    rec = SERAH.get((note["nosj"], t["tujuan_nama"]))
    d = {k: v for k, v in t.items() if k != "unit"}
    d["jumlah_unit"] = len(t["unit"])
    d["status_semua_selesai"] = rec is not None
    d["waktu_selesai"] = rec["time"].strftime(TIME_FMT) if rec else None
    d["list_unit"] = [{"idorder": u["idorder"], "barcode": u["barcode"], **{k: u[k] for k in UNIT_KEYS},
                       "statusproses": u["statusproses"]} for u in t["unit"]]
    return d


def find_tujuan(note, nama):
    return next((t for t in note["tujuan"] if t["tujuan_nama"] == nama), None)


# ---- endpoints: each takes (user, req) and returns (http code, dict) ----
# A refused hand-over or unit photo answers HTTP 400: the app reads those refusals from the error body.

def login(_, req):
    body = req.json()
    u = USERS.get(str(body.get("idpengguna", "")))
    if not u or u["password"] != body.get("password"):
        return 200, {"status": False, "message": "ID Pengguna atau Password salah", "data": None, "token": None}
    token = secrets.token_hex(24)
    TOKENS[token] = u["idpengguna"]
    data = {k: u[k] for k in ("idpengguna", "nama", "email", "nohp", "idkantor", "idakses")}
    data["info_kantor"] = u["namakantor"]
    return 200, {"status": True, "message": "Login berhasil", "token": token, "data": data}


def profile(u, _):
    data = {k: u[k] for k in ("idpengguna", "nama", "email", "nohp", "fotoprofile", "namakantor")}
    return 200, {"status": True, "message": "Profil ditemukan", "data": data}


def dashboard(u, req):
    now = datetime.now()
    try:
        bulan, tahun = int(req.query("bulan", now.month)), int(req.query("tahun", now.year))
    except ValueError:
        bulan, tahun = now.month, now.year
    recs = [r for r in SERAH.values()
            if r["user"] == u["idpengguna"] and (r["time"].month, r["time"].year) == (bulan, tahun)]
    per_day = {}
    for r in recs:
        per_day[r["time"].day] = per_day.get(r["time"].day, 0) + 1
    summary = {"tugas_selesai": len(recs), "total_foto": sum(3 + len(r["unit_photos"]) for r in recs)}
    grafik = [{"tanggal": d, "jumlah": n} for d, n in sorted(per_day.items())]
    return 200, {"status": "success", "message": "Data dashboard %02d/%d" % (bulan, tahun),
                 "data": {"filter": {"bulan": bulan, "tahun": tahun}, "summary": summary, "grafik_harian": grafik}}


def cek_sj(_, req):
    nosj = str(req.json().get("nosj", "")).strip()
    note = NOTES.get(nosj)
    if not note:
        return 200, {"status": False, "message": "Surat Jalan %s tidak ditemukan" % nosj, "nosj": None, "data": None}
    if note["closed"]:
        return 200, {"status": False, "message": "Surat Jalan %s sudah ditutup" % nosj, "nosj": None, "data": None}
    return 200, {"status": True, "message": "Data ditemukan", "nosj": nosj,
                 "data": [tujuan_json(note, t) for t in note["tujuan"]]}


def cek_barcode(_, req):
    code = str(req.json().get("barcode", "")).strip()
    if not any(u["barcode_terdaftar"] == code and not n["closed"] for n, _t, u in UNITS.values()):
        return 200, {"status": False, "message": "Barcode %s tidak terdaftar" % code}
    if any(u["statusproses"] == 3 and u["barcode"] == code for _n, _t, u in UNITS.values()):
        return 200, {"status": False, "message": "Barcode %s sudah digunakan" % code}
    return 200, {"status": True, "message": "Barcode valid"}


def serah_utama(u, req):
    fields, files = req.multipart()
    note = NOTES.get(fields.get("nosj", ""))
    if not note or note["closed"]:
        return 400, {"status": False, "message": "Surat Jalan tidak ditemukan atau sudah ditutup"}
    t = find_tujuan(note, fields.get("nmtujuan", ""))
    if not t:
        return 400, {"status": False, "message": "Tujuan %s tidak ada di Surat Jalan" % fields.get("nmtujuan", "")}
    kinds = ("fotoplang", "fotobast", "fotopenerima")
    missing = [k for k in kinds if k not in files]
    if missing:
        return 400, {"status": False, "message": "Foto belum lengkap: " + ", ".join(missing)}
    stored = {k: store_file(*files[k]) for k in kinds}
    key = (note["nosj"], t["tujuan_nama"])
    rec = SERAH.get(key)
    if rec is None:
        rec = SERAH[key] = {"idserah": next_idserah[0], "user": u["idpengguna"], "nosj": note["nosj"],
                            "tujuan": t["tujuan_nama"], "unit_photos": {}}
        next_idserah[0] += 1
    rec.update(time=datetime.now(), lat=fields.get("lat"), lon=fields.get("lon"), **stored)
    return 200, {"status": True, "message": "Penyerahan %s tersimpan" % t["tujuan_nama"]}


def upload_foto_unit(_, req):
    fields, files = req.multipart()
    try:
        found = UNITS.get(int(fields.get("idorder", "")))
    except ValueError:
        found = None
    if not found or found[0]["closed"]:
        return 400, {"status": False, "message": "Unit %s tidak ditemukan" % fields.get("idorder", "")}
    note, t, unit = found
    rec = SERAH.get((note["nosj"], t["tujuan_nama"]))
    if rec is None:
        return 400, {"status": False, "message": "Penyerahan %s belum tersimpan" % t["tujuan_nama"]}
    if "fotounit" not in files:
        return 400, {"status": False, "message": "Foto unit tidak ada"}
    rec["unit_photos"][unit["idorder"]] = store_file(*files["fotounit"])
    unit["statusproses"], unit["barcode"] = 3, fields.get("barcode") or None
    return 200, {"status": True, "message": "Foto unit tersimpan"}


def tutup_sj(_, req):
    nosj = str(req.json().get("nosj", "")).strip()
    note = NOTES.get(nosj)
    if not note:
        return 200, {"status": False, "message": "Surat Jalan %s tidak ditemukan" % nosj}
    if note["closed"]:
        return 200, {"status": False, "message": "Surat Jalan %s sudah ditutup" % nosj}
    if any((nosj, t["tujuan_nama"]) not in SERAH for t in note["tujuan"]):
        return 200, {"status": False, "message": "Masih ada tujuan yang belum diserahkan"}
    note["closed"] = True
    return 200, {"status": True, "message": "Surat Jalan ditutup"}


def riwayat(u, req):
    try:
        start = datetime.strptime(req.query("start_date", ""), "%Y-%m-%d").date()
        end = datetime.strptime(req.query("end_date", ""), "%Y-%m-%d").date()
    except ValueError:
        return 400, {"status": "error", "message": "Format tanggal harus yyyy-MM-dd", "data": []}
    out = []
    for r in sorted(SERAH.values(), key=lambda r: (r["time"], r["idserah"]), reverse=True):
        if r["user"] != u["idpengguna"] or not start <= r["time"].date() <= end:
            continue
        note = NOTES[r["nosj"]]
        t = find_tujuan(note, r["tujuan"])
        first = t["unit"][0] if t["unit"] else {}
        out.append({"idserah": r["idserah"], "idorder": first.get("idorder"), "nosj": r["nosj"],
                    "tujuan_nama": r["tujuan"], "pelanggan": t["namapelanggan"], "mitra": t["namamitra"],
                    "origin_kota": t["origin_kota"], "destinasi_kota": t["destinasi_kota"], "qty": len(t["unit"]),
                    **{k: first.get(k) for k in UNIT_KEYS}, "tanggal_order": note["tanggal_order"],
                    "tanggal_serah": r["time"].strftime(TIME_FMT),
                    "foto_dokumen": {"plang": r["fotoplang"], "bast": r["fotobast"], "penerima": r["fotopenerima"]},
                    "foto_unit": list(r["unit_photos"].values())})
    return 200, {"status": "success", "message": "%d riwayat ditemukan" % len(out), "data": out}


def upload_foto_profile(u, req):
    _, files = req.multipart()
    if "foto" not in files:
        return 400, {"status": "error", "message": "File foto tidak ada", "foto_url": None}
    u["fotoprofile"] = store_file(*files["foto"])
    return 200, {"status": "success", "message": "Foto profil diperbarui", "foto_url": u["fotoprofile"]}


def ganti_password(u, req):
    body = req.json()
    if body.get("passwordlama") != u["password"]:
        return 400, {"status": "error", "message": "Password lama salah"}
    baru = body.get("passwordbaru")
    if not isinstance(baru, str) or len(baru) < 6:
        return 400, {"status": "error", "message": "Password baru minimal 6 karakter"}
    u["password"] = baru
    return 200, {"status": "success", "message": "Password berhasil diubah"}


ROUTES = {("POST", "login"): login, ("GET", "profile"): profile, ("GET", "dashboard"): dashboard,
          ("POST", "cek_sj"): cek_sj, ("POST", "cek_barcode"): cek_barcode, ("POST", "serah_utama"): serah_utama,
          ("POST", "upload_foto_unit"): upload_foto_unit, ("POST", "tutup_sj"): tutup_sj,
          ("GET", "riwayat"): riwayat, ("POST", "upload_foto_profile"): upload_foto_profile,
          ("POST", "ganti_password"): ganti_password}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def body(self):
        if not hasattr(self, "_body"):
            self._body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        return self._body

    def json(self):
        try:
            data = json.loads(self.body().decode("utf-8") or "{}")
        except ValueError:
            data = None
        return data if isinstance(data, dict) else {}

    def multipart(self):
        return parse_multipart(self.headers.get("Content-Type"), self.body())

    def query(self, name, default):
        return parse_qs(urlsplit(self.path).query).get(name, [default])[0]

    def send(self, code, payload, ctype="application/json; charset=UTF-8"):
        if isinstance(payload, dict):
            payload = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def handle_any(self, method):
        self.body()  # read the whole request before taking the lock
        path = unquote(urlsplit(self.path).path)
        if method == "GET" and path.startswith(GAMBAR):
            name = path[len(GAMBAR):]
            full = os.path.join(FILES_DIR, name)
            if name and "/" not in name and "\\" not in name and not name.startswith(".") and os.path.isfile(full):
                with open(full, "rb") as f:
                    return self.send(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")
            return self.send(404, {"status": False, "message": "Gambar tidak ditemukan"})
        func = ROUTES.get((method, path[len(API):].strip("/"))) if path.startswith(API) else None
        if func is None:
            return self.send(404, {"status": False, "message": "Endpoint tidak ditemukan"})
        with lock:
            user = None
            if func is not login:
                auth = self.headers.get("Authorization", "")
                user = USERS.get(TOKENS.get(auth[7:].strip())) if auth.startswith("Bearer ") else None
                if user is None:
                    return self.send(401, {"status": False, "message": "Token tidak valid"})
            code, payload = func(user, self)
        self.send(code, payload)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")


def main():
    global FILES_DIR
    ap = argparse.ArgumentParser(description="Stand-in for the Karoseri backend")
    ap.add_argument("--port", type=int, default=8089)
    ap.add_argument("--files", help="directory for uploaded files (default: a fresh temp dir)")
    args = ap.parse_args()
    FILES_DIR = os.path.abspath(args.files) if args.files else tempfile.mkdtemp(prefix="karoseri-files-")
    os.makedirs(FILES_DIR, exist_ok=True)
    load_data(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("ready", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
