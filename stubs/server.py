#!/usr/bin/env python3
"""Stand-in for the TordaVan server, for local runs and tests.

Serves the /api/v1 endpoints the Android client (tv.tordavan.client.Api) calls,
computing every answer from data.json beside this file. Per-device state
(holdings, watch list, thread histories) lives in memory only.

Usage: python3 stubs/server.py [--host 127.0.0.1] [--port N]   (port 0 = any free port)
"""
import argparse
import csv
import io
import json
import math
import os
import re
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

BASE = DATA["base"]
INSTRUMENTS = {i["symbol"]: i for i in DATA["instruments"]}
MARKETS = {m["code"]: m for m in DATA["markets"]}
STORIES = [dict(s, market=m["code"]) for m in DATA["markets"] for s in m["stories"]]
STORY_KEYS = ("id", "chip", "company", "label", "title", "detail", "when", "url",
              "event", "event_label", "source", "symbol")
CATEGORIES = {c["slug"]: c for c in DATA["macro"]["categories"]}
FX = {r["symbol"]: r["price"] for r in DATA["macro"]["fx"]}
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
LOCK = threading.Lock()
DEVICES = {}


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def now():
    return datetime.now(timezone.utc).replace(microsecond=0).isoformat().replace("+00:00", "Z")


def alias(inst):
    """TICKER:EXCHANGE form, e.g. NOKIA:HEL."""
    return f"{inst['ticker']}:{inst['market'].upper()}"


def find_instrument(raw):
    key = (raw or "").strip().upper()
    for inst in INSTRUMENTS.values():
        if key in (inst["symbol"].upper(), alias(inst)):
            return inst
    return None


def device_state(dev):
    if dev not in DEVICES:
        sample = {h["symbol"]: {"symbol": h["symbol"], "quantity": float(h["quantity"]),
                                "avg_cost": float(h["avg_cost"]), "name": ""} for h in DATA["sample_portfolio"]}
        DEVICES[dev] = {"sample": True, "holdings": sample, "watch": {}, "history": {}}
    return DEVICES[dev]


def shown(when):
    """The stored RFC 3339 time as the app shows it, e.g. "16 Jul 08:10"."""
    return datetime.fromisoformat(when.replace("Z", "+00:00")).strftime("%d %b %H:%M")


def story_out(s):
    return dict({k: s.get(k, "") for k in STORY_KEYS}, when=shown(s["when"]))


def newest(stories):
    return sorted(stories, key=lambda s: s["when"], reverse=True)


def stories_for(symbol=None, market=None, event=""):
    return newest([s for s in STORIES if (symbol is None or s["symbol"] == symbol)
                   and (market is None or s["market"] == market) and (not event or s["event"] == event)])


def to_base(amount, ccy):
    return amount if ccy == BASE else amount / FX[BASE + ccy]


def position(symbol, quantity=0.0, avg_cost=0.0, name="", watch=False):
    """One Position; value and day_effect in the base currency, weight_pct set by portfolio()."""
    inst = INSTRUMENTS[symbol]
    price, day = inst["price"], inst["day_pct"]
    value = to_base(quantity * price, inst["currency"])
    return {"symbol": symbol, "ticker": inst["ticker"], "name": name or inst["name"], "label": inst["label"],
            "quantity": quantity, "avg_cost": avg_cost, "price": price, "currency": inst["currency"],
            "day_pct": day, "value": round(value, 2),
            "weight_pct": 0.0,
            "day_effect": round(value * day / (100 + day), 2),
            "pnl_pct": round((price / avg_cost - 1) * 100, 2) if avg_cost else 0.0,
            "live": False, "watch": watch}


def portfolio(st):
    """(total in base currency, holding positions, watch positions)."""
    pos = [position(h["symbol"], h["quantity"], h["avg_cost"], h["name"]) for h in st["holdings"].values()]
    total = round(sum(p["value"] for p in pos), 2)
    for p in pos:
        p["weight_pct"] = round(p["value"] / total * 100, 2) if total else 0.0
    return total, pos, [position(s, name=n, watch=True) for s, n in st["watch"].items()]


def impact(day_pct):
    return "High" if abs(day_pct) >= DATA["alert_threshold_pct"] else "Medium"


def message(text, mine=False, links=(), imp="", at=None):
    return {"mine": mine, "text": text, "at": at or now(), "links": list(links), "impact": imp,
            "demo": not mine, "model": "" if mine else "stub-template"}


def brief(st, total, positions, event):
    effect_sum = sum(p["day_effect"] for p in positions)
    movers = sorted(positions, key=lambda p: abs(p["day_pct"]), reverse=True)
    items = []
    for p in movers:
        news = stories_for(p["symbol"], event=event)
        if not news:
            continue
        s = news[0]
        follow = [{"title": f"Ask about {p['name']}", "url": f"/portfolio/c/{p['symbol']}", "note": "thread"}]
        follow += [{"title": o["title"], "url": o["url"], "note": o["source"]} for o in news[1:]]
        items.append({"rank": len(items) + 1, "position": p, "impact": impact(p["day_pct"]), "headline": s["title"],
                      "why": s["detail"],
                      "effect": f"{p['day_effect']:+,.0f} {BASE} on your portfolio today ({p['weight_pct']:.1f}% weight)",
                      "live": False, "demo": st["sample"], "source_url": s["url"], "source": s["source"],
                      "provider": "stand-in", "filing": s.get("filing", ""), "filing_url": s.get("filing_url", ""),
                      "follow_ups": follow})
    alerts = alerts_for(movers)
    return {"generated": now(), "base": BASE, "total": total,
            "day_pct": round(effect_sum / (total - effect_sum) * 100, 2) if total else 0.0, "live": False,
            "demo_reason": "Sample portfolio: add a holding to see your own brief." if st["sample"] else "",
            "items": items, "quiet": len(positions) - len(items),
            "pings": sum(a["pinged"] for a in alerts)}, alerts


def alerts_for(movers):
    out, budget = [], DATA["weekly_ping_budget"]
    for p in movers:
        if abs(p["day_pct"]) < DATA["alert_threshold_pct"]:
            continue
        news = stories_for(p["symbol"])
        pinged = budget > 0
        budget -= pinged
        body = news[0]["title"] if news else "No news found for this move."
        out.append({"symbol": p["symbol"], "title": f"{p['name']} {p['day_pct']:+.1f}%", "body": body,
                    "impact": impact(p["day_pct"]), "kind": "move", "pinged": pinged,
                    "at": news[0]["when"] if news else now()})
    return out


def matches(p, needle):
    return not needle or any(needle.lower() in p[k].lower() for k in ("symbol", "name", "label"))


# ── handlers: each takes (state, query, body, *path groups) and returns a dict ──

def get_home(st, q, body):
    flt, ev = q.get("filter", ""), q.get("ev", "")
    total, pos, watch = portfolio(st)
    br, alerts = brief(st, total, pos, ev)
    markets = []
    for m in DATA["markets"]:
        ss = stories_for(market=m["code"], event=ev)
        markets.append({"code": m["code"], "name": m["name"], "short": m["short"],
                        "preview": ss[0]["title"] if ss else "", "when": shown(ss[0]["when"]) if ss else "", "count": len(ss)})
    return {"version": DATA["release"]["version"], "llm": "stub-template", "sample": st["sample"],
            "filter": flt, "event": ev, "brief": br, "markets": markets,
            "portfolio": [p for p in pos if matches(p, flt)], "watch": [p for p in watch if matches(p, flt)],
            "events": DATA["events"], "cards": DATA["cards"],
            "history": st["history"].get("home", []), "alerts": alerts}


def get_market(st, q, body, code):
    m = MARKETS.get(code.lower())
    if not m:
        raise ApiError(404, "unknown market")
    ev, thread = q.get("ev", ""), f"market:{m['code']}"
    return {"code": m["code"], "name": m["name"], "short": m["short"], "event": ev,
            "stories": [story_out(s) for s in stories_for(market=m["code"], event=ev)],
            "history": st["history"].get(thread, []),
            "cards": [{"id": "ask-market", "label": f"What matters in {m['name']}?",
                       "prompt": f"What matters in {m['name']} today?", "icon": "💬"}],
            "thread": thread}


def thread_position(st, symbol):
    total, pos, watch = portfolio(st)
    for p in pos + watch:
        if p["symbol"] == symbol:
            return p
    return position(symbol)


def get_thread(st, q, body, raw):
    inst = find_instrument(raw)
    if not inst:
        raise ApiError(404, "unknown symbol")
    sym, thread = inst["symbol"], f"pos:{inst['symbol']}"
    news = [message(f"{s['title']}: {s['detail']}", links=[{"title": s["source"], "url": s["url"], "note": s["label"]}],
                    imp=impact(inst["day_pct"]), at=s["when"]) for s in stories_for(sym)]
    return {"position": thread_position(st, sym), "news": news, "news_loading": False,
            "history": st["history"].get(thread, []),
            "cards": [{"id": "ask-why", "label": f"Why did {inst['ticker']} move?",
                       "prompt": f"Why did {inst['name']} move today?", "icon": "💬"}],
            "thread": thread}


def rate(r, kind):
    level = f"{r['price']:.2f}%" if kind == "yield" else f"{r['price']:.4f}"
    return dict(r, kind=kind, level=level, live=False)


def get_macro(st, q, body):
    cat = q.get("cat", "")
    news = [dict(h, category_name=CATEGORIES.get(h["category"], {}).get("name", ""))
            for h in DATA["macro"]["headlines"] if not cat or h["category"] == cat]
    return {"fx": [rate(r, "fx") for r in DATA["macro"]["fx"]], "yields": [rate(r, "yield") for r in DATA["macro"]["yields"]],
            "news": sorted(news, key=lambda h: h["published"], reverse=True), "categories": DATA["macro"]["categories"],
            "loading": False, "history": st["history"].get("macro", []),
            "cards": [{"id": "ask-rates", "label": "What moved rates?", "prompt": "What moved rates today?", "icon": "💬"}],
            "thread": "macro"}


def get_holdings(st, q, body):
    total, pos, watch = portfolio(st)
    return {"sample": st["sample"], "base": BASE, "total": total, "positions": pos, "watch": watch,
            "csv_url": "/api/v1/holdings.csv"}


def get_holdings_csv(st, q, body):
    _, pos, _ = portfolio(st)
    out = io.StringIO()
    w = csv.writer(out, lineterminator="\n")
    w.writerow(["symbol", "name", "quantity", "avg_cost", "price", "currency", "value_" + BASE.lower(), "weight_pct"])
    for p in pos:
        w.writerow([p["symbol"], p["name"], p["quantity"], p["avg_cost"], p["price"], p["currency"], p["value"], p["weight_pct"]])
    return out.getvalue()


def get_tv(st, q, body):
    tv = DATA["tv"]
    items = [{"id": c["id"], "headline": c["headline"], "video": c["video"],
              "vtt": os.path.splitext(c["video"])[0] + ".vtt"} for c in tv["clips"]]
    return {"stream": tv["stream"], "poster": tv["poster"], "items": items}


def text_field(body, key):
    v = "" if body.get(key) is None else body[key]
    if not isinstance(v, str):
        raise ApiError(400, f"{key} must be a string")
    return v.strip()


def number_field(body, key):
    v = 0.0 if body.get(key) is None else body[key]
    if isinstance(v, bool) or not isinstance(v, (int, float)) or not math.isfinite(v):
        raise ApiError(400, f"{key} must be a number")
    return float(v)


def known(body):
    raw = text_field(body, "symbol")
    inst = find_instrument(raw)
    if not inst:
        raise ApiError(400, f"unknown ticker {raw.upper()}" if raw else "symbol is required")
    return inst, raw.upper()


def ok(symbol, status, msg):
    return {"ok": True, "symbol": symbol, "status": status, "message": msg}


def post_holding(st, q, body):
    inst, raw = known(body)
    qty, cost = number_field(body, "quantity"), number_field(body, "avg_cost")
    if qty <= 0:
        raise ApiError(400, "quantity must be greater than 0")
    if cost < 0:
        raise ApiError(400, "avg_cost must not be negative")
    if st["sample"]:
        st["sample"], st["holdings"] = False, {}
    sym = inst["symbol"]
    status = "updated" if sym in st["holdings"] else "added"
    st["holdings"][sym] = {"symbol": sym, "quantity": qty, "avg_cost": cost or inst["price"], "name": text_field(body, "name")}
    return ok(sym, status, f"{status.capitalize()} {sym}")


def canonical(raw):
    inst = find_instrument(raw)
    return inst["symbol"] if inst else raw.strip().upper()


def remove(st, key, raw, missing, done):
    """Drops a symbol from the device's holdings or watch list."""
    sym = canonical(raw)
    if sym not in st[key]:
        raise ApiError(404, f"{missing}: {sym}")
    del st[key][sym]
    return ok(sym, "removed", f"{done} {sym}")


def post_watch(st, q, body):
    inst, raw = known(body)
    sym = inst["symbol"]
    if sym in st["watch"]:
        return ok(sym, "already", f"Already following {raw}")
    st["watch"][sym] = text_field(body, "name")
    return ok(sym, "watching", f"Following {raw}")


def answer_for(st, thread):
    """(canonical thread id, answer text, links, impact) or ApiError 404."""
    kind, _, arg = thread.partition(":")
    if thread == "home":
        total, pos, _ = portfolio(st)
        br, _ = brief(st, total, pos, "")
        if not pos:
            return "home", "You hold nothing yet. Add a holding to get a brief.", [], ""
        top = max(pos, key=lambda p: abs(p["day_pct"]))
        s = stories_for(top["symbol"])
        why = f" Latest: {s[0]['title']}." if s else " There is no news on it."
        links = [{"title": s[0]["source"], "url": s[0]["url"], "note": top["symbol"]}] if s else []
        return ("home", f"Your portfolio is worth {total:,.0f} {BASE}, {br['day_pct']:+.2f}% today. "
                f"Biggest move: {top['name']} {top['day_pct']:+.1f}%.{why}", links, impact(top["day_pct"]))
    if kind == "pos" and (inst := find_instrument(arg)):
        s = stories_for(inst["symbol"])
        latest = f" Latest: {s[0]['title']}." if s else " No recent stories."
        links = [{"title": s[0]["source"], "url": s[0]["url"], "note": s[0]["label"]}] if s else []
        return (f"pos:{inst['symbol']}", f"{inst['name']} ({inst['symbol']}) trades at {inst['price']:.2f} {inst['currency']}, "
                f"{inst['day_pct']:+.1f}% today and {inst['year_pct']:+.1f}% over a year.{latest}", links, impact(inst["day_pct"]))
    if kind == "market" and arg.lower() in MARKETS:
        m = MARKETS[arg.lower()]
        ss = stories_for(market=m["code"])
        movers = sorted((i for i in DATA["instruments"] if i["market"] == m["code"]), key=lambda i: -abs(i["day_pct"]))
        mv = ", ".join(f"{i['ticker']} {i['day_pct']:+.1f}%" for i in movers)
        newest_title = f" Newest: {ss[0]['title']}." if ss else ""
        return (f"market:{m['code']}", f"{m['name']} has {len(ss)} stories.{newest_title} Movers: {mv}.",
                [{"title": s["title"], "url": s["url"], "note": s["source"]} for s in ss[:2]], "")
    if thread == "macro":
        rates = [rate(r, "fx") for r in DATA["macro"]["fx"]] + [rate(r, "yield") for r in DATA["macro"]["yields"]]
        parts = ", ".join(f"{r['name']} {r['level']} ({r['day_pct']:+.1f}%)" for r in rates)
        h = max(DATA["macro"]["headlines"], key=lambda x: x["published"])
        return "macro", f"{parts}. Latest: {h['title']}.", [{"title": h["source"], "url": h["url"], "note": h["category"]}], ""
    raise ApiError(404, "unknown thread")


def post_ask(st, q, body):
    thread, question = text_field(body, "thread"), text_field(body, "q")
    if not question:
        raise ApiError(400, "Ask a question first.")
    thread, text, links, imp = answer_for(st, thread)
    qm, am = message(question, mine=True), message(text, links=links, imp=imp)
    st["history"].setdefault(thread, []).extend([qm, am])
    return {"thread": thread, "question": qm, "answer": am}


def post_subscribe(st, q, body):
    email, tz = text_field(body, "email"), text_field(body, "tz")
    if not EMAIL_RE.match(email):
        raise ApiError(400, "That does not look like an email address.")
    if not tz:
        raise ApiError(400, "A time zone is required.")
    return ok("", "pending", f"Check {email} for a confirmation link.")


ROUTES = [(m, re.compile("^/api/v1" + p + "$"), h) for m, p, h in [
    ("GET", "/home", get_home), ("GET", "/markets/([^/]+)", get_market), ("GET", "/threads/([^/]+)", get_thread),
    ("GET", "/tapes", lambda st, q, b: {"indices": DATA["tapes"], "news": [story_out(s) for s in newest(STORIES)]}),
    ("GET", "/macro", get_macro), ("GET", "/commodities", lambda st, q, b: dict(DATA["commodities"], placeholder=False)),
    ("GET", "/holdings", get_holdings), ("GET", "/holdings.csv", get_holdings_csv), ("GET", "/tv", get_tv),
    ("GET", "/sources", lambda st, q, b: {"sources": DATA["sources"]}), ("GET", "/release", lambda st, q, b: DATA["release"]),
    ("POST", "/ask", post_ask),
    ("POST", "/holdings", post_holding),
    ("DELETE", "/holdings/([^/]+)", lambda st, q, b, raw: remove(st, "holdings", raw, "not held", "Removed")),
    ("POST", "/watch", post_watch),
    ("DELETE", "/watch/([^/]+)", lambda st, q, b, raw: remove(st, "watch", raw, "not watched", "Stopped following")),
    ("POST", "/subscribe", post_subscribe),
]]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def send(self, status, payload):
        if isinstance(payload, str):
            data, ctype = payload.encode("utf-8"), "text/csv; charset=utf-8"
        else:
            data, ctype = json.dumps(payload, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def dispatch(self):
        url = urlsplit(self.path)
        path = url.path.rstrip("/") or "/"
        query = {k: v[0].strip() for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        try:
            dev = self.headers.get("X-CT-Device", "").strip() or "anonymous"
            for method, rx, handler in ROUTES:
                m = rx.match(path)
                if m and method == self.command:
                    body = {}
                    if method == "POST" and raw.strip():
                        try:
                            body = json.loads(raw)
                        except ValueError:
                            raise ApiError(400, "malformed JSON body")
                        if not isinstance(body, dict):
                            raise ApiError(400, "JSON body must be an object")
                    with LOCK:
                        result = handler(device_state(dev), query, body, *(unquote(g) for g in m.groups()))
                    return self.send(200, result)
            raise ApiError(404, "not found")
        except ApiError as e:
            self.send(e.status, {"error": e.message})
        except Exception as e:  # a bug in this stub: still answer in JSON
            self.send(500, {"error": f"internal error: {e}"})

    do_GET = do_POST = do_DELETE = dispatch


def main():
    ap = argparse.ArgumentParser(description="Stand-in TordaVan API server")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8080)
    args = ap.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    print(f"listening on http://{args.host}:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
