#!/bin/sh
# Prints a values/public.xml that pins each resource the merged res dir defines, and every id,
# to the number the committed R.java gives it (styleables are not resources and are skipped).
# Usage: tools/r2public.sh R.java RESDIR
res=$2
{
  for f in "$res"/*/*; do
    d=${f%/*}; d=${d##*/}; n=${f##*/}
    case "$d" in values*) ;; *) echo "${d%%-*} ${n%%.*}" ;; esac
  done
  cat "$res"/values*/*.xml | awk 'BEGIN { RS = "<" }
    /^(string|color|dimen|style|attr|integer|bool|drawable|string-array|integer-array|array|item)[ \t\n\/>]/ {
      tag = $0; sub(/[ \t\n\/>].*/, "", tag)
      if (!match($0, /name="[^"]*"/)) next
      name = substr($0, RSTART + 6, RLENGTH - 7)
      if (name ~ /:/) next
      if (tag == "item") { if (!match($0, /type="[^"]*"/)) next; tag = substr($0, RSTART + 6, RLENGTH - 7) }
      if (tag ~ /-array$/) tag = "array"
      gsub(/\./, "_", name)
      print tag, name
    }'
} | awk -v rjava="$1" '
  { defined[$1 " " $2] = 1 }
  END {
    print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
    print "<resources>"
    while ((getline line < rjava) > 0) {
      if (line ~ /static final class [a-z]+/) { match(line, /class [a-z]+/); type = substr(line, RSTART + 6, RLENGTH - 6); continue }
      if (type == "styleable" || line !~ /static final int [A-Za-z0-9_]+ *= *[0-9]/) continue
      s = line; sub(/.*static final int /, "", s); split(s, kv, /[ =;]+/)
      if (type != "id" && !((type " " kv[1]) in defined)) continue
      id = kv[2]; if (id !~ /^0x/) id = sprintf("0x%08x", id)
      printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", type, kv[1], id
      if (type == "id" && !(("id " kv[1]) in defined)) printf "    <item type=\"id\" name=\"%s\" />\n", kv[1]
    }
    print "</resources>"
  }'
