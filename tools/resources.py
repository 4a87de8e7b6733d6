#!/usr/bin/env python3
"""Build tool: packages src/main/res with Debian's aapt, every resource id pinned to its value in the
first commit's R.java (which stays the compiled R), and fails when a packaged id differs from R.java.

usage: resources.py OUTDIR   (writes OUTDIR/resources.apk)
"""
import os, re, shutil, subprocess, sys
from xml.sax.saxutils import quoteattr

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.abspath(sys.argv[1])
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
res = os.path.join(root, "src/main/res")
r_java = os.path.join(root, "src/main/java/com/kg/kgj/R.java")
framework = "/usr/share/android-framework-res/framework-res.apk"


def aapt(res_dir, symbols, apk=None):
	os.makedirs(symbols, exist_ok=True)
	cmd = ["aapt", "package", "-f", "-M", manifest, "-S", res_dir, "-I", framework,
		"--output-text-symbols", symbols, "-J", symbols]
	if apk:
		cmd += ["-F", apk]
	subprocess.run(cmd, check=True)
	ids = {}
	with open(os.path.join(symbols, "R.txt")) as f:
		for line in f:
			kind, typ, name, value = line.split(" ", 3)
			if kind == "int" and typ != "styleable":
				ids[(typ, name)] = int(value, 16)
	return ids


# R.java: type -> name -> id
pinned = {}
typ = None
for line in open(r_java, encoding="utf-8"):
	m = re.search(r"static final class (\w+)", line)
	if m:
		typ = m.group(1)
	m = re.search(r"static final int (\w+) = (\d+);", line)
	if m and typ != "styleable":
		pinned.setdefault(typ, {})[m.group(1)] = int(m.group(2))

shutil.rmtree(out, ignore_errors=True)
defined = aapt(res, os.path.join(out, "list"))

copy = os.path.join(out, "res")
shutil.copytree(res, copy)
next_free = {t: max(v.values()) + 1 for t, v in pinned.items()}
lines = ["<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<resources>"]
for (t, name) in sorted(defined):
	if t not in pinned:
		sys.exit("resource type %s is not in R.java: %s" % (t, name))
	value = pinned[t].get(name)
	if value is None:
		value = next_free[t]
		next_free[t] += 1
	if t == "id":
		lines.append("\t<item type=\"id\" name=%s/>" % quoteattr(name))
	lines.append("\t<public type=\"%s\" name=%s id=\"0x%08x\"/>" % (t, quoteattr(name), value))
lines.append("</resources>")
os.makedirs(os.path.join(copy, "values"), exist_ok=True)
with open(os.path.join(copy, "values", "public.xml"), "w", encoding="utf-8") as f:
	f.write("\n".join(lines) + "\n")

packaged = aapt(copy, os.path.join(out, "check"), os.path.join(out, "resources.apk"))
wrong = ["%s/%s: packaged 0x%08x, R.java 0x%08x" % (t, n, v, pinned[t][n])
	for (t, n), v in sorted(packaged.items()) if n in pinned.get(t, {}) and pinned[t][n] != v]
if wrong:
	sys.exit("resource ids differ from R.java:\n" + "\n".join(wrong))
print("resources.apk: %d resources, ids as in R.java" % len(packaged))
