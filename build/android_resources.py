#!/usr/bin/env python3
"""The Android half of the Maven build, run by exec-maven-plugin before compiling.

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars (and, for tests only,
   target/test-aars): their classes.jar and libs/*.jar go into target/classes (target/test-classes).
2. Copies each AAR's res/ to target/res/, adjusted so that Debian's aapt (v1) accepts it.
3. Compiles src/main/res with them against framework-res.apk into target/resources.ap_, the
   resource APK that Robolectric reads. The app's ids are pinned to the committed R.java (a
   public.xml written here), and the build fails if aapt gives any of them another value.
4. Writes each library's R class (its symbols from the AAR's R.txt, values from aapt's R.txt)
   to target/generated-sources/r, and Robolectric's test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
APP_R = os.path.join(ROOT, 'src', 'main', 'java', 'com', 'beltalor', 'sportzo', 'R.java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.beltalor.sportzo'
# Library R classes that are committed as source and not generated again.
COMMITTED_R = {'androidx.viewpager'}
# aapt v1 needs attr at type 0x01, so the app's anim (0x01 in R.java) is not pinned.
UNPINNED_TYPES = {'anim'}


def unpack(aar_dir, classes_dir, skip=()):
    """Extracts each AAR, and its jars into classes_dir. Returns {name: extracted folder}."""
    out = {}
    services = {}
    for aar in sorted(os.listdir(aar_dir)):
        name = aar[:-4]
        if name in skip:
            continue
        dest = os.path.join(TARGET, 'aar', name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
                z.extractall(dest)
        out[name] = dest
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if not os.path.isfile(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('/') or entry == 'META-INF/MANIFEST.MF':
                        continue
                    data = z.read(entry)
                    if entry.startswith('META-INF/services/'):
                        services.setdefault(entry, []).append(data.decode())
                        continue
                    path = os.path.join(classes_dir, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(data)
    for entry, parts in services.items():
        path = os.path.join(classes_dir, entry)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'a') as f:
            f.write('\n'.join(p.strip() for p in parts) + '\n')
    return out


def framework_attrs():
    dump = subprocess.run(['aapt', 'd', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', dump))


LOCALE = re.compile(r'^([a-z]{2,3}|r[A-Z]{2}|b\+.*)$')


def keep_dir(name):
    """Drops folders aapt v1 can't read (API 30 and up) and translations, which no job needs."""
    quals = name.split('-')[1:]
    for q in quals:
        m = re.match(r'^v(\d+)$', q)
        if (m and int(m.group(1)) >= 30) or LOCALE.match(q):
            return False
    return True


def fix_styleable(m, known):
    body = m.group(2)
    seen = set()

    def attr(a):
        tag = a.group(0)
        name = re.search(r'name="([^"]+)"', tag).group(1)
        if name in seen:
            return ''
        seen.add(name)
        if name.startswith('android:'):
            if name[8:] not in known:
                # A stand-in keeps the styleable's field name (Foo_android_x) that library code reads.
                return '<attr name="android_%s" format="float"/>' % name[8:]
            return '<attr name="%s"/>' % name
        return tag

    body = re.sub(r'<attr\b[^>]*/>|<attr\b[^>]*>.*?</attr>', attr, body, flags=re.S)
    return m.group(1) + body + m.group(3)


def fix_values(text, known, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    text = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)',
                  lambda m: fix_styleable(m, known), text, flags=re.S)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*/>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def fix_xml(text, known, macros):
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', text)
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def copy_res(aars, known):
    """Copies each library's res/ into target/res/<name>, adjusted for aapt v1."""
    macros = {}
    for dest in aars.values():
        values = os.path.join(dest, 'res', 'values', 'values.xml')
        if os.path.isfile(values):
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values).read()):
                macros[name] = value.strip()
    dirs = []
    for name, dest in sorted(aars.items()):
        res = os.path.join(dest, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        out = os.path.join(TARGET, 'res', name)
        shutil.rmtree(out, ignore_errors=True)
        for sub in sorted(os.listdir(res)):
            if not keep_dir(sub):
                continue
            for f in os.listdir(os.path.join(res, sub)):
                src = os.path.join(res, sub, f)
                dst = os.path.join(out, sub, f)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if f.endswith('.xml'):
                    text = open(src, encoding='utf-8').read()
                    fix = fix_values if sub.startswith('values') else fix_xml
                    open(dst, 'w', encoding='utf-8').write(fix(text, known, macros))
                else:
                    shutil.copyfile(src, dst)
        dirs.append(out)
    return dirs


def committed_ids():
    """{(type, name): id} of the committed R.java."""
    ids = {}
    kind = None
    for line in open(APP_R):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static int (\w+) = (\d+);', line)
        if m:
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def existing_app_resources():
    """{(type, R field name): resource name} of every resource that src/main/res defines."""
    found = {}
    for sub in os.listdir(APP_RES):
        kind = sub.split('-')[0]
        for f in os.listdir(os.path.join(APP_RES, sub)):
            text = open(os.path.join(APP_RES, sub, f), encoding='utf-8', errors='ignore').read()
            if kind == 'values':
                for tag, typ, name in re.findall(r'<(\w+)(?: type="(\w+)")? name="([^"]+)"', text):
                    if tag in ('declare-styleable', 'attr', 'public'):
                        continue
                    typ = typ or {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    found[(typ, name.replace('.', '_'))] = name
            else:
                found[(kind, f.split('.')[0])] = f.split('.')[0]
            found.update((('id', i), i) for i in re.findall(r'@\+id/(\w+)', text))
    return found


def write_public(ids):
    """Pins every existing app resource to its R.java id; ids are declared so they all exist."""
    existing = existing_app_resources()
    lines = []
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind in UNPINNED_TYPES:
            continue
        if kind == 'id':
            lines.append('    <item type="id" name="%s"/>' % name)
        elif (kind, name) not in existing:
            continue
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, existing.get((kind, name), name), value))
    out = os.path.join(TARGET, 'res-public', 'values')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    return os.path.dirname(out)


def read_symbols(path):
    """[(java type, res type, name, value)] of an R.txt."""
    rows = []
    for line in open(path):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            rows.append(tuple(parts))
    return rows


def write_library_r(aars, values):
    """One R class per library package, its fields from the AAR's R.txt, valued as aapt built."""
    packages = {}
    for dest in aars.values():
        rtxt = os.path.join(dest, 'R.txt')
        if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        package = re.search(r'package="([^"]+)"', open(os.path.join(dest, 'AndroidManifest.xml')).read()).group(1)
        if package in COMMITTED_R or package == APP_PACKAGE:
            continue
        fields = packages.setdefault(package, {})
        for jtype, rtype, name, value in read_symbols(rtxt):
            fields[(rtype, name)] = (jtype, values.get((rtype, name), value))
    out = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(out, ignore_errors=True)
    for package, fields in packages.items():
        by_type = {}
        for (rtype, name), (jtype, value) in sorted(fields.items()):
            if jtype == 'int[]':
                value = 'new int[] ' + value
            by_type.setdefault(rtype, []).append('        public static %s %s = %s;' % (jtype, name, value))
        body = ''.join('    public static final class %s {\n%s\n    }\n' % (t, '\n'.join(f)) for t, f in sorted(by_type.items()))
        path = os.path.join(out, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))


def main():
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    aars = unpack(os.path.join(TARGET, 'aars'), classes)
    test_aars = os.path.join(TARGET, 'test-aars')
    if os.path.isdir(test_aars):
        unpack(test_aars, test_classes, skip=set(aars))

    known = framework_attrs()
    lib_dirs = copy_res(aars, known)
    ids = committed_ids()
    public_dir = write_public(ids)

    gen = os.path.join(TARGET, 'aapt')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-S', APP_RES, '-S', public_dir]
    for d in lib_dirs:
        cmd += ['-S', d]
    cmd += ['-F', os.path.join(TARGET, 'resources.ap_'), '-J', gen, '--output-text-symbols', gen]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit('aapt failed:\n' + result.stderr[-20000:])

    values = {}
    for jtype, rtype, name, value in read_symbols(os.path.join(gen, 'R.txt')):
        values[(rtype, name)] = value
    wrong = ['%s.%s: R.java %d, aapt %s' % (k[0], k[1], v, values[k]) for k, v in ids.items()
             if k in values and k[0] not in UNPINNED_TYPES and int(values[k], 16) != v]
    if wrong:
        sys.exit('resource ids differ from R.java:\n' + '\n'.join(wrong))
    write_library_r(aars, values)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, os.path.join(TARGET, 'resources.ap_'), APP_PACKAGE))


if __name__ == '__main__':
    main()
