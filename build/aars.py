"""Unpacks the jars inside each AAR (classes.jar and libs/*.jar) into a class folder.

Maven puts no AAR on a class path. AARs of androidx (test-scoped, brought by Robolectric) go to
the test classes, the others to the main classes.
Usage: aars.py AAR_DIR CLASSES_DIR TEST_CLASSES_DIR
"""
import io
import os
import sys
import zipfile

aar_dir, classes, test_classes = sys.argv[1:4]
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith(".aar"):
        continue
    target = test_classes if name.startswith("androidx.") else classes
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        for entry in aar.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    for item in jar.infolist():
                        if not item.is_dir() and not item.filename.startswith("META-INF/"):
                            jar.extract(item, target)
