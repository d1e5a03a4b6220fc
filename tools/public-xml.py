#!/usr/bin/env python3
"""Writes res/values/public.xml (and res/values/ids.xml) so that aapt v1 gives every resource
that both the hand-kept R.java and res/ know the id R.java holds.
usage: python3 tools/public-xml.py src/main/java/com/dratebex/zawagapp/R.java src/main/res OUTDIR \
           [src/main/java/androidx/lifecycle/runtime/R.java ...] [-v]
 - OUTDIR/values/public.xml and ids.xml are written (a res folder under target/ handed to aapt).
 - further R.java files (kept R classes of library packages) are pinned as they are: their
   resources come from the AARs, which aapt reads as overlays.
 - R.java style fields use '_' where the style name has '.': the name is looked up in res/.
 - ids are declared in ids.xml: aapt v1 meets @+id/ in layouts only after it applies public.xml.
 - type 0x01 is always attr in aapt v1 ("First type is not attr!"): an R type at 0x01 (anim) is
   moved to a free type byte, and the fields to change in R.java are printed.
 - fields with no resource in res/ are printed: they would fail at run time."""
import os, re, sys
rjava, resdir, outdir = sys.argv[1], sys.argv[2], sys.argv[3]

fields, cur = [], None
for line in open(rjava):
    m = re.search(r'class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.search(r'public static int (\w+) = (-?\d+);', line)
    if m: fields.append((cur, m.group(1), int(m.group(2)) & 0xffffffff))

have, value_ids = {}, set()                  # (type, R field name) -> resource name
for d in sorted(os.listdir(resdir)):
    rtype = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(resdir, d))):
        path = os.path.join(resdir, d, f)
        if rtype == 'values':
            if f in ('public.xml', 'ids.xml'): continue
            text = open(path, encoding='utf-8').read()
            for tag, attrs in re.findall(r'<(\w[\w-]*)\s([^>]*?)/?>', text):
                n = re.search(r'\bname="([^"]+)"', attrs)
                if not n or tag in ('attr', 'declare-styleable', 'resources', 'public'): continue
                t = re.search(r'\btype="([^"]+)"', attrs)
                t = t.group(1) if tag == 'item' and t else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                have[(t, n.group(1).replace('.', '_'))] = n.group(1)
                if t == 'id': value_ids.add(n.group(1))
        else:
            name = f.split('.')[0]
            have[(rtype, name)] = name
            if f.endswith('.xml'):
                for i in re.findall(r'"@\+id/([\w.]+)"', open(path, encoding='utf-8').read()):
                    have[('id', i)] = i

used_types = {(i >> 16) & 0xff for _, _, i in fields}
free = [b for b in range(2, 0x40) if b not in used_types]
move = {}
for t, n, i in fields:
    if (i >> 16) & 0xff == 1 and t not in move: move[t] = free.pop(0)

pub, ids, missing, changes = [], [], [], []
for t, n, i in fields:
    if t in move:
        new = (i & 0xff00ffff) | (move[t] << 16)
        changes.append(f'R.{t}.{n}: {i} -> {new} (0x{new:08x})'); i = new
    if (t, n) not in have:
        missing.append(f'{t}/{n}'); continue
    pub.append(f'    <public type="{t}" name="{have[(t, n)]}" id="0x{i:08x}"/>')
    if t == 'id' and have[(t, n)] not in value_ids:
        ids.append(f'    <item type="id" name="{have[(t, n)]}"/>')

for extra in [a for a in sys.argv[4:] if a != '-v']:
    cur = None
    for line in open(extra):
        m = re.search(r'class (\w+)', line)
        if m: cur = m.group(1); continue
        m = re.search(r'public static int (\w+) = (-?\d+);', line)
        if m:
            pub.append(f'    <public type="{cur}" name="{m.group(1)}" id="0x{int(m.group(2)) & 0xffffffff:08x}"/>')
            if cur == 'id': ids.append(f'    <item type="id" name="{m.group(1)}"/>')

head = '<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/public-xml.py from %s -->\n<resources>\n' % os.path.basename(rjava)
os.makedirs(os.path.join(outdir, 'values'), exist_ok=True)
open(os.path.join(outdir, 'values', 'public.xml'), 'w').write(head + '\n'.join(pub) + '\n</resources>\n')
open(os.path.join(outdir, 'values', 'ids.xml'), 'w').write(head + '\n'.join(ids) + '\n</resources>\n')
print(f'{len(pub)} pinned, {len(ids)} ids declared, {len(missing)} R fields with no resource in {resdir}')
for c in changes: print('change in R.java:', c)
if '-v' in sys.argv:
    for m in missing: print('missing:', m)
