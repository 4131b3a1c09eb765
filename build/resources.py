"""Compiles src/main/res with Debian's aapt, giving every resource the id the committed R.java gives it.

Pass 1 lists the resources that exist; public.xml then pins each to its R.java id (a resource that
R.java lacks is an error); pass 2 writes the resource apk, which is checked against R.java. Last, it
writes the test_config.properties through which Robolectric finds the apk and the manifest.
Usage: resources.py FRAMEWORK_RES_APK TARGET_DIR
"""
import os
import re
import shutil
import subprocess
import sys

framework, target = sys.argv[1], os.path.abspath(sys.argv[2])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
res = os.path.join(root, "src/main/res")
r_java = os.path.join(root, "src/main/java/com/garnevel/lemongroupchat/R.java")
work = os.path.join(target, "aapt")
apk = os.path.join(target, "resources.ap_")


def aapt(*args):
    subprocess.run(["aapt", "package", "-f", "-M", manifest, "-I", framework, *args], check=True)


def fail(message):
    sys.exit("resources.py: " + message)


# The ids of R.java, by type and name (styleable arrays are not resources).
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2), 16)

shutil.rmtree(work, ignore_errors=True)
os.makedirs(os.path.join(work, "pass1"))
aapt("-m", "-J", os.path.join(work, "pass1"), "--output-text-symbols", os.path.join(work, "pass1"), "-S", res)

found = []
for line in open(os.path.join(work, "pass1", "R.txt")):
    kind_, type_, name = line.split()[:3]
    if kind_ == "int" and type_ != "styleable":
        found.append((type_, name))
missing = [f"{t}/{n}" for t, n in found if (t, n) not in ids]
if missing:
    fail("resources that R.java does not hold: " + ", ".join(missing))

values = os.path.join(work, "res", "values")
os.makedirs(values)
with open(os.path.join(values, "public.xml"), "w") as out:
    out.write("<resources>\n")
    for t, n in found:
        if t == "id":
            out.write(f'    <item type="id" name="{n}"/>\n')
        out.write(f'    <public type="{t}" name="{n}" id="0x{ids[(t, n)]:08x}"/>\n')
    out.write("</resources>\n")

aapt("-S", os.path.join(work, "res"), "-S", res, "--auto-add-overlay", "-F", apk)

dump = subprocess.run(["aapt", "dump", "resources", apk], capture_output=True, text=True, check=True).stdout
built = {(t, n): int(i, 16) for i, t, n in re.findall(r"spec resource (0x[0-9a-f]+) [\w.]+:(\w+)/(\w+):", dump)}
wrong = [f"{t}/{n}" for (t, n), i in built.items() if ids.get((t, n)) != i]
if wrong or len(built) != len(found):
    fail("ids differ from R.java: " + ", ".join(wrong))

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write(f"android_resource_apk={apk}\n")
    out.write(f"android_merged_manifest={manifest}\n")
    out.write("android_custom_package=com.garnevel.lemongroupchat\n")
print(f"resources.py: {len(found)} resources, ids as in R.java")
