#!/usr/bin/env python3
"""Writes app.core's resource holders (AppResources, ResourceIds, CommonResources, CommonR,
Resources2): the generated R under other names. Each name the code reads, such as
AppResources.Id.x or CommonR.string.y, becomes a field that refers to R's field of that kind
(R.id.x, R.string.y). A name whose resource does not exist yet is left out.
Run after the build's aapt step: python3 tools/resource-holders.py"""
import os, re, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
R_JAVA = os.path.join(ROOT, "target/generated-sources/r/com/dradatro/android/heartrate/R.java")
HOLDERS = ("AppResources", "ResourceIds", "CommonResources", "CommonR", "Resources2")
KINDS = {
    "Id": "id", "ViewIds": "id", "id": "id",
    "StringResources": "string", "StringIds": "string", "string": "string",
    "Styleable": "styleable", "styleable": "styleable",
    "DrawableIds": "drawable", "IconIds": "drawable", "drawable": "drawable",
    "LayoutIds": "layout", "layout": "layout",
    "Colors": "color", "ColorIds": "color", "Color": "color", "color": "color",
    "ColorResources": "color",
    "Dimens": "dimen", "Dimension": "dimen", "dimen": "dimen",
    "AttrIds": "attr", "attr": "attr",
    "MenuIds": "menu", "menu": "menu",
    "Animators": "animator", "anim": "anim", "raw": "raw", "xml": "xml",
}

def r_fields():
    fields, kind = {}, None
    for line in open(R_JAVA):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static (?:final )?(int\[\]|int) (\w+)", line)
        if m and kind:
            fields[(kind, m.group(2))] = m.group(1)
    return fields

def main():
    fields = r_fields()
    used = collections.defaultdict(lambda: collections.defaultdict(set))
    pattern = re.compile(r"\b(%s)\.(\w+)\.(\w+)" % "|".join(HOLDERS))
    for folder, _, files in os.walk(SRC):
        for name in files:
            if name.endswith(".java"):
                text = open(os.path.join(folder, name)).read()
                for holder, kind, field in pattern.findall(text):
                    if kind in KINDS:
                        used[holder][kind].add(field)
                # a kind imported from a holder ("import app.core.ResourceIds.Id;") is read as Id.x
                for holder, kind in re.findall(r"import app\.core\.(%s)\.(\w+);" % "|".join(HOLDERS), text):
                    if kind in KINDS:
                        for field in re.findall(r"(?<![\w.])%s\.(\w+)" % kind, text):
                            used[holder][kind].add(field)
    for holder in HOLDERS:
        out = ["package app.core;", "", "import com.dradatro.android.heartrate.R;", "",
               "/** The generated R under other names: each field refers to R's field. */",
               "public final class %s {" % holder]
        for kind in sorted(used[holder]):
            rkind = KINDS[kind]
            names = [f for f in sorted(used[holder][kind]) if (rkind, f) in fields]
            out.append("    public static final class %s {" % kind)
            for f in names:
                out.append("        public static final %s %s = R.%s.%s;" % (fields[(rkind, f)], f, rkind, f))
            out.append("    }")
        out.append("}")
        open(os.path.join(SRC, "app/core", holder + ".java"), "w").write("\n".join(out) + "\n")

if __name__ == "__main__":
    main()
