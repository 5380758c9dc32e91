"""Keeps aapt's resource ids equal to the given R.java (called by build-res.sh).

pin BASE WORK: from aapt's first-pass R (WORK/r1) write WORK/res/values/ids.xml, declaring the ids the
layouts use, and WORK/res/values/public.xml, pinning each defined name to R.java's id.
check BASE WORK: fail when the second-pass R (WORK/r2) differs from R.java, or when the code names a
resource that res/ does not define.
"""
import os
import re
import sys


def table(path):
    """type -> name -> id, from an R.java written by aapt or the given one"""
    text = open(path, encoding='utf-8').read()
    result = {}
    for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
        for name, value in re.findall(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', body):
            result.setdefault(kind, {})[name] = int(value, 0)
    result.pop('styleable', None)
    return result


def fail(errors):
    if errors:
        sys.exit('build-res: ' + '\n'.join(sorted(errors)))


def pin(given, first, work):
    fail(['%s/%s is not in R.java' % (kind, name)
          for kind, names in first.items() for name in names if name not in given.get(kind, {})])
    values = os.path.join(work, 'res/values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'ids.xml'), 'w') as f:
        f.write('<resources>\n')
        for name in sorted(first.get('id', {})):
            f.write('    <item type="id" name="%s"/>\n' % name)
        f.write('</resources>\n')
    with open(os.path.join(values, 'public.xml'), 'w') as f:
        f.write('<resources>\n')
        for kind in sorted(first):
            for name in sorted(first[kind]):
                f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, given[kind][name]))
        f.write('</resources>\n')


def check(given, built, base):
    errors = ['%s/%s: aapt gives 0x%08x, R.java 0x%08x' % (kind, name, value, given.get(kind, {}).get(name, 0))
              for kind, names in built.items() for name, value in names.items()
              if given.get(kind, {}).get(name) != value]
    for root, _, files in os.walk(os.path.join(base, 'src/main/java')):
        for file in files:
            text = open(os.path.join(root, file), encoding='utf-8').read()
            for kind, name in set(re.findall(r'\bR\.(\w+)\.(\w+)', text)):
                if name not in built.get(kind, {}):
                    errors.append('%s names %s/%s, which res/ does not define' % (file, kind, name))
    fail(errors)


if __name__ == '__main__':
    mode, base, work = sys.argv[1:4]
    given = table(os.path.join(base, 'src/main/java/com/zenmerex/activity/R.java'))
    if mode == 'pin':
        pin(given, table(os.path.join(work, 'r1/com/zenmerex/activity/R.java')), work)
    else:
        check(given, table(os.path.join(work, 'r2/com/zenmerex/activity/R.java')), base)
