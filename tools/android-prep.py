#!/usr/bin/env python3
"""Android build step for a Maven + Robolectric project (no Gradle, no Android SDK).

Called by exec-maven-plugin in generate-sources with: <basedir> <target>.
 1. every AAR in target/aars (copied there by maven-dependency-plugin):
    classes.jar + libs/*.jar -> unpacked into target/classes (so kotlinc, javac
    and surefire see them: the output directory is on every Maven class path);
    res/ + package name kept for step 3.
 2. public.xml generated from the checked-in src/main/java/<pkg>/R.java, so the
    resource table gives the app's resources exactly the ids already in R.java.
 3. Debian's aapt (v1) links app res + all library res into one resource apk
    against /usr/share/android-framework-res/framework-res.apk, and writes R.java
    for every library package (--extra-packages) with the same ids.
    The app's own R.java is NOT regenerated: the generated one is only used to
    check that every id in the checked-in R.java matches the table.
 4. com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile, xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'

basedir, target = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
aars_dir = f'{target}/aars'
work = f'{target}/android'
classes = f'{target}/classes'
gen_lib_r = f'{target}/generated-sources/aapt'
manifest = f'{basedir}/src/main/AndroidManifest.xml'
app_res = f'{basedir}/src/main/res'

app_pkg = ET.parse(manifest).getroot().get('package')
checked_in_r = f"{basedir}/src/main/java/{app_pkg.replace('.', '/')}/R.java"
stamp = f'{work}/stamp'


def newer(src_paths, dst):
    if not os.path.exists(dst):
        return True
    t = os.path.getmtime(dst)
    return any(os.path.getmtime(p) > t for p in src_paths)


def all_files(d):
    for root, _, files in os.walk(d):
        for f in files:
            yield os.path.join(root, f)


inputs = [os.path.join(aars_dir, f) for f in os.listdir(aars_dir)] + [manifest, checked_in_r, __file__] + list(all_files(app_res))
if not newer(inputs, stamp) and os.path.isdir(gen_lib_r):
    print('android-prep: up to date')
    sys.exit(0)

shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen_lib_r, ignore_errors=True)
os.makedirs(work); os.makedirs(classes, exist_ok=True)

# ---- 1. AARs -------------------------------------------------------------------
lib_res, lib_pkgs = [], []
for aar in sorted(os.listdir(aars_dir)):
    if not aar.endswith('.aar'):
        continue
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(aars_dir, aar)) as z:
        pkg = ET.fromstring(z.read('AndroidManifest.xml')).get('package')
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for j in jars:
            dst = f'{work}/jars/{name}-{os.path.basename(j)}'
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            with open(dst, 'wb') as o:
                o.write(z.read(j))
            with zipfile.ZipFile(dst) as cj:
                for e in cj.infolist():
                    if e.is_dir() or e.filename == 'META-INF/MANIFEST.MF' or e.filename.startswith('META-INF/versions/'):
                        continue
                    cj.extract(e, classes)
        res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if res:
            for n in res:
                z.extract(n, f'{work}/aar/{name}')
            lib_res.append(f'{work}/aar/{name}/res')
        r_txt = z.read('R.txt').decode() if 'R.txt' in z.namelist() else ''
    if pkg and pkg != app_pkg and (res or r_txt.strip()) and pkg not in lib_pkgs:
        lib_pkgs.append(pkg)

# aapt v1 (Android 10) predates some attributes/qualifiers that newer AARs use.
# Drop resource dirs for API levels above the framework we link against; strip
# references to android: attributes the framework-res.apk does not define.
FRAMEWORK_API = 29
fw_attrs = set()
out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out):
    fw_attrs.add(m.group(1))
for res in lib_res:
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > FRAMEWORK_API:
            shutil.rmtree(os.path.join(res, d))
    for f in all_files(res):
        if not f.endswith('.xml'):
            continue
        s = open(f, encoding='utf-8').read()
        s2 = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)   # aapt2 shorthand
        s2 = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s2)
        s2 = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in fw_attrs else '', s2)
        s2 = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: m.group(0) if m.group(1) in fw_attrs else '', s2)
        s2 = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in fw_attrs or m.group(1) == 'name' else '', s2)
        if s2 != s:
            open(f, 'w', encoding='utf-8').write(s2)

# the app manifest may name attributes newer than that framework (dataExtractionRules):
# aapt gets a copy without them, Robolectric reads the manifest as it is
aapt_manifest = f'{work}/AndroidManifest.xml'
with open(aapt_manifest, 'w', encoding='utf-8') as o:
    o.write(re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in fw_attrs else '', open(manifest, encoding='utf-8').read()))

# ---- 2. public.xml from the checked-in R.java --------------------------------------
r_src = open(checked_in_r, encoding='utf-8').read()
fixed = {}  # (type, java_name) -> id
for cls in re.finditer(r'public static (?:final )?class (\w+)\s*\{(.*?)\n\s*\}', r_src, re.S):
    rtype = cls.group(1)
    if rtype == 'styleable':
        continue
    for f in re.finditer(r'public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', cls.group(2)):
        fixed[(rtype, f.group(1))] = int(f.group(2), 16)
# real resource names (R.java turns '.' into '_': Theme.MyApplication -> Theme_MyApplication)
real = {}
for f in all_files(app_res):
    d = os.path.basename(os.path.dirname(f)).split('-')[0]
    if d == 'values':
        for el in ET.parse(f).getroot():
            n = el.get('name')
            if n is None:
                continue
            t = {'declare-styleable': None, 'string-array': 'array', 'integer-array': 'array', 'item': el.get('type')}.get(el.tag, el.tag)
            if t:
                real[(t, n.replace('.', '_'))] = n
            for sub in el.iter():   # @+id inside values
                pass
    else:
        real[(d, os.path.splitext(os.path.basename(f))[0].split('.')[0])] = os.path.splitext(os.path.basename(f))[0].split('.')[0]
        if f.endswith('.xml'):
            for m in re.finditer(r'"@\+id/(\w+)"', open(f, encoding='utf-8').read()):
                real[('id', m.group(1))] = m.group(1)
pub_res = f'{work}/app-res'
shutil.copytree(app_res, pub_res)
os.makedirs(f'{pub_res}/values', exist_ok=True)
with open(f'{pub_res}/values/zz_public_from_R.xml', 'w', encoding='utf-8') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, jn), i in sorted(fixed.items(), key=lambda x: x[1]):
        o.write(f'  <public type="{t}" name="{real.get((t, jn), jn)}" id="0x{i:08x}"/>\n')
    o.write('</resources>\n')

# ---- 3. aapt ---------------------------------------------------------------------
gen_all = f'{work}/gen'
os.makedirs(gen_all)
apk = f'{work}/resources.ap_'
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', aapt_manifest, '-I', FRAMEWORK, '-F', apk, '-J', gen_all,
       '--output-text-symbols', work, '-S', pub_res]
for r in lib_res:
    cmd += ['-S', r]
if lib_pkgs:
    cmd += ['--extra-packages', ':'.join(lib_pkgs)]
p = subprocess.run(cmd, capture_output=True, text=True)
if p.returncode != 0:
    sys.stderr.write(p.stdout + p.stderr)
    sys.exit('aapt failed')

# library R classes -> compiled with the app; the app's own R.java stays the checked-in one
for f in all_files(gen_all):
    rel = os.path.relpath(f, gen_all)
    if rel == f"{app_pkg.replace('.', '/')}/R.java":
        continue
    os.makedirs(os.path.dirname(f'{gen_lib_r}/{rel}'), exist_ok=True)
    shutil.copy(f, f'{gen_lib_r}/{rel}')

# check: every id in the checked-in R.java is what the table says
gen_r = open(f"{gen_all}/{app_pkg.replace('.', '/')}/R.java", encoding='utf-8').read()
table = {}
for cls in re.finditer(r'public static final class (\w+)\s*\{(.*?)\n    \}', gen_r, re.S):
    for f in re.finditer(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', cls.group(2)):
        table[(cls.group(1), f.group(1))] = int(f.group(2), 16)
bad = [(k, hex(v), hex(table[k]) if k in table else None) for k, v in fixed.items() if table.get(k) != v]
if bad:
    sys.exit(f'checked-in R.java does not match the resource table: {bad}')

# ---- 4. Robolectric config --------------------------------------------------------
cfg = f'{target}/generated-test-resources/robolectric/com/android/tools'
os.makedirs(cfg, exist_ok=True)
with open(f'{cfg}/test_config.properties', 'w') as o:
    o.write(f'android_merged_manifest={manifest}\n'
            f'android_resource_apk={apk}\n'
            f'android_custom_package={app_pkg}\n')
open(stamp, 'w').write('ok')
print(f'android-prep: {len(lib_res)} library res dirs, {len(lib_pkgs)} R packages, {len(fixed)} fixed ids checked, apk {apk}')
