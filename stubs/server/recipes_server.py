#!/usr/bin/env python3
"""Stand-in for the app's recipe server (http://recipes.example/...), which can't be had here.

It answers every call the app makes from recipes.json beside it, and serves the images in
images/. Favourites are kept per device while it runs. It listens on this machine only
(127.0.0.1), on port 80, the port of the app's URLs; the JVM reaches it through the hosts file
beside it (-Djdk.net.hosts.file)."""
import datetime
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
# an odd list is padded with this item, which the app shows as a blank slot that is not clickable
# (its name and id are blank, not empty, as the app drops empty entries at the end of a list)
PLACEHOLDER = ("http://coolchaser-static.coolchaser.com/images/themes/t/"
               "-i190.photobucket.com-albums-z100-catsterpals-P2-white_55.png")

with open(os.path.join(HERE, "recipes.json"), encoding="utf-8") as f:
    RECIPES = json.load(f)
favourites = {}  # device id -> ids of its favourite recipes
lock = threading.Lock()


def list_items(recipes, host):
    data = [{"source": "http://%s/images/%s" % (host, r["image"]), "qsource": r["name"], "id": r["id"]}
            for r in recipes]
    if len(data) % 2:
        data.append({"source": PLACEHOLDER, "qsource": " ", "id": " "})
    return data


def details(recipe, device, toggle, host):
    if recipe is None:
        return []
    with lock:
        fav = favourites.setdefault(device, set())
        if toggle:
            fav ^= {recipe["id"]}
        is_fav = recipe["id"] in fav
    return [{"fav": "f" if is_fav else "", "name": recipe["name"],
             "imageurl": "http://%s/images/%s" % (host, recipe["image"]),
             "description": "<br>".join(recipe["directions"]),
             "ingradiants": "<br>".join(recipe["ingredients"]), "tduration": recipe["time"]}]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        # the app sends '-' as %27
        arg = lambda name: query.get(name, "").replace("'", "-")
        host = self.headers.get("Host", "recipes.example")
        device, toggle = query.get("imei", ""), "fav" in query
        if url.path.startswith("/images/"):
            return self.send_image(os.path.basename(url.path))
        if url.path == "/recipes/chinese/griddisplay.php":
            data = list_items([r for r in RECIPES if r["category"] == arg("category")], host)
        elif url.path == "/api/chinese/newarrivals.php":
            data = list_items(sorted(RECIPES, key=lambda r: r["added"], reverse=True), host)
        elif url.path == "/recipes/chinese/search.php":
            data = list_items([r for r in RECIPES if arg("q").lower() in r["name"].lower()], host)
        elif url.path in ("/recipes/chinese/detailsdisplay.php", "/app/chinese/searchdetails.php"):
            recipe = next((r for r in RECIPES if r["id"] == query.get("id")), None)
            data = details(recipe, device, toggle, host)
        elif url.path == "/recipes/chinese/todayspecial.php":
            recipe = RECIPES[datetime.date.today().toordinal() % len(RECIPES)]
            data = details(recipe, device, toggle, host)
        else:
            return self.send_error(404)
        self.send(json.dumps({"data": data}).encode("utf-8"), "application/json")

    def send_image(self, name):
        path = os.path.join(HERE, "images", name)
        if not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            self.send(f.read(), "image/png")

    def send(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 80), Handler).serve_forever()
