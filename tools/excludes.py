#!/usr/bin/env python3
"""Brings into the build every file that compiles now: refreshes R (mvn generate-sources), finds
the files that compile together (javac, dropping failing files until the rest compiles), and
rewrites pom.xml's exclusion list and README's list of left-out files.
A file that is in the build and no longer compiles is reported and nothing is written.
Run from anywhere in the checkout: python3 tools/excludes.py"""
import collections, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = "src/main/java"
os.chdir(ROOT)

def sh(*cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)

def main():
    r = sh("mvn", "-q", "-B", "generate-sources", "dependency:build-classpath",
           "-Dmdep.outputFile=target/classpath.txt", "-Dmdep.includeScope=compile")
    if r.returncode:
        sys.exit("mvn generate-sources failed:\n" + r.stdout[-3000:] + r.stderr[-3000:])
    cp = ":".join(p for p in open("target/classpath.txt").read().strip().split(":") if not p.endswith(".aar"))
    files = []
    for top in (SRC, "stubs", "target/generated-sources/r"):
        for folder, _, names in os.walk(top):
            files += [os.path.join(folder, n) for n in names if n.endswith(".java")]
    files.sort()
    pom = open("pom.xml").read()
    before = set(re.findall(r"<exclude>(.*?)</exclude>", pom))
    reasons, failing, current = {}, set(), list(files)
    out = tempfile.mkdtemp()
    while True:
        with open(os.path.join(out, "files.txt"), "w") as f:
            f.write("\n".join(current))
        r = sh("javac", "-source", "8", "-target", "8", "-nowarn", "-Xlint:-options", "-proc:none",
               "-encoding", "UTF-8", "-Xmaxerrs", "100000", "-Xbootclasspath/a:target/aar-classes",
               "-cp", cp, "-d", out, "@" + os.path.join(out, "files.txt"))
        lines = (r.stdout + r.stderr).split("\n")
        bad = collections.defaultdict(collections.Counter)
        for i, line in enumerate(lines):
            m = re.match(r"^(\S+\.java):\d+: error: (.*)", line)
            if not m:
                continue
            what = m.group(2)
            p = re.match(r"package (\S+) does not exist", what)
            if p:
                what = p.group(1)
            elif "cannot find symbol" in what:
                s = [re.search(r"symbol:\s+\w+ (\S+)", l) for l in lines[i + 1:i + 4]]
                s = [x for x in s if x]
                what = s[0].group(1).split("(")[0] if s else what
            else:
                what = "(" + what[:60] + ")"
            bad[m.group(1)][what] += 1
        if not bad:
            break
        for f, c in bad.items():
            names = ", ".join(n for n, _ in c.most_common(4))
            reasons.setdefault(f, ("missing " if not failing else "uses left-out or missing ") + names)
        failing |= set(bad)
        current = [f for f in current if f not in bad]
    if any(not f.startswith(SRC + "/") for f in failing):
        sys.exit("these files outside src/main/java do not compile:\n" +
                 "\n".join(sorted(f for f in failing if not f.startswith(SRC + "/"))))
    def pattern(f):
        return f[len(SRC) + 1:].replace("$$", "*")
    after = {pattern(f): f for f in failing}
    first = set(sh("git", "ls-tree", "-r", "--name-only", sh("git", "rev-list", "--max-parents=0", "HEAD").stdout.split()[-1]).stdout.split())
    back = sorted(p for p in set(after) - before if after[p] in first)
    if back:
        sys.exit("these files are in the build and no longer compile:\n" + "\n".join(
            f"{p}: {reasons[after[p]]}" for p in back))
    body = "".join(f"            <exclude>{p}</exclude>\n" for p in sorted(after))
    pom = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + body.rstrip("\n") + m.group(2),
                 pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    readme = open("README.md").read()
    head, sep, _ = readme.partition("## Files left out of the build")
    listing = "".join(f"- `{pattern(f).replace('*', '$$')}`: {reasons[f]}\n" for f in sorted(failing))
    intro = ("\n\nThese first-commit files do not compile yet; they stay out through the one exclusion list in\n"
             "`pom.xml` (maven-compiler-plugin `excludes`), which only shrinks. Each line names what the file\n"
             "lacks (a missing class, member, package or resource, or a compile error in brackets), or says that\n"
             "it uses classes that are themselves still left out.\n\n")
    open("README.md", "w").write(head + sep + intro + (listing or "None.\n"))
    print(f"in the build: {len(files) - len(failing)} files; left out: {len(failing)} "
          f"(before: {len(before)}); newly in: {len(before) - len(after)}")

if __name__ == "__main__":
    main()
