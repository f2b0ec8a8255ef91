#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the given R.java.

Every resource that src/main/res defines is pinned to the id that R.java gives it, so that the
resource table aapt builds matches the R the code compiles against. Each view id a layout creates
with @+id/ is declared in ids.xml. Run it after adding or removing a resource.
"""
import os, re, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/cynotro/rf/version/normal/R.java")
VALUE_TAGS = {"string": "string", "bool": "bool", "integer": "integer", "color": "color",
              "dimen": "dimen", "style": "style", "attr": "attr", "string-array": "array",
              "integer-array": "array", "array": "array"}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2).lower()
    return ids


def defined():
    found = set()
    for folder in glob.glob(os.path.join(RES, "*")):
        kind = os.path.basename(folder).split("-")[0]
        for path in glob.glob(os.path.join(folder, "*")):
            name = os.path.basename(path)
            text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
            if kind == "values":
                if name in ("public.xml", "ids.xml"):
                    continue
                for tag, rtype in VALUE_TAGS.items():
                    for m in re.finditer(r"<%s\b[^>]*\bname=\"([^\"]+)\"" % tag, text):
                        found.add((rtype, m.group(1)))
                for m in re.finditer(r"<item\b[^>]*type=\"(\w+)\"[^>]*name=\"([^\"]+)\"", text):
                    found.add((m.group(1), m.group(2)))
            else:
                found.add((kind, name.split(".")[0]))
            for m in re.finditer(r"@\+id/(\w+)", text):
                found.add(("id", m.group(1)))
    return found


def main():
    ids = r_ids()
    found = defined()
    pins, new_ids, missing = [], [], []
    for rtype, name in sorted(found):
        key = (rtype, name.replace(".", "_"))
        if key not in ids:
            missing.append("%s/%s" % (rtype, name))
            continue
        pins.append('    <public type="%s" name="%s" id="%s"/>' % (rtype, name, ids[key]))
        if rtype == "id":
            new_ids.append('    <item type="id" name="%s"/>' % name)
    values = os.path.join(RES, "values")
    with open(os.path.join(values, "public.xml"), "w") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(pins))
    with open(os.path.join(values, "ids.xml"), "w") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(new_ids))
    for m in missing:
        print("not in R.java, left unpinned: " + m)


if __name__ == "__main__":
    main()
