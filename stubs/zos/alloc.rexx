#!/bin/sh
# Stand-in for the z/OS allocation exec of the install tool (<tool>/zos/alloc.rexx) over the
# stand-in data sets ($ZOS_DATASETS, default: the folder "datasets" beside the tool folder; a
# PDS is a folder). The system it stands for knows the units $ZOS_UNITS (default: SYSDA SYSALLDA
# 3390 VIO), the volumes $ZOS_VOLUMES (default: SYS001 WRK001) and any SMS class name.
#   alloc.rexx DSN [storclas(..)] [mgmtclas(..)] [dataclas(..)] [vol(..)]   allocates a PDS
#   alloc.rexx hlq|validate|pdse DSN [classes, vol, unit]  allocates DSN as a test, then deletes it
#   alloc.rexx temp &&NAME unit(..)                        allocates a temporary data set
#   alloc.rexx test DSN old                                 allocates an existing data set
# It ends with 0 when the allocation works; otherwise it prints the IKJ message and ends with 12.
# Lines that start with "alloc.rexx:" are its trace.
root=${ZOS_DATASETS:-$(dirname "$0")/../datasets}
case "$1" in hlq|validate|pdse|temp|test) action=$1; shift ;; *) action=alloc ;; esac
dsn=$(printf '%s\n' "$1" | tr 'a-z' 'A-Z'); shift
echo "alloc.rexx: $action $dsn $*"
fail() { echo "$1"; exit 12; }
case "$dsn" in
  '&&'*) [ "$action" = temp ] || fail "IKJ56231I DATA SET $dsn NOT ALLOCATED, TEMPORARY NAME NOT ALLOWED" ;;
  *) printf '%s\n' "$dsn" | grep -Eq '^[A-Z$#@][A-Z0-9$#@-]{0,7}(\.[A-Z$#@][A-Z0-9$#@-]{0,7})*$' && [ ${#dsn} -le 44 ] \
       || fail "IKJ56231I DATA SET $dsn NOT ALLOCATED, INVALID DATA SET NAME" ;;
esac
for arg in "$@"; do
  value=$(printf '%s\n' "$arg" | sed -n 's/^[a-z]*(\(.*\))$/\1/p' | tr 'a-z' 'A-Z')
  case "$arg" in
    unit*) echo " ${ZOS_UNITS:-SYSDA SYSALLDA 3390 VIO} " | grep -q " $value " || fail "IKJ56241I DATA SET $dsn NOT ALLOCATED, UNIT $value NOT DEFINED" ;;
    vol*) echo " ${ZOS_VOLUMES:-SYS001 WRK001} " | grep -q " $value " || fail "IKJ56221I DATA SET $dsn NOT ALLOCATED, VOLUME $value NOT AVAILABLE" ;;
    storclas*|mgmtclas*|dataclas*) printf '%s\n' "$value" | grep -Eq '^[A-Z$#@][A-Z0-9$#@]{0,7}$' \
       || fail "IGD01009I DATA SET $dsn NOT ALLOCATED, CLASS $value IS NOT DEFINED" ;;
  esac
done
case "$action" in
  temp) exit 0 ;;
  test) [ -e "$root/$dsn" ] || fail "IKJ56228I DATA SET $dsn NOT IN CATALOG"; exit 0 ;;
esac
[ -e "$root/$dsn" ] && fail "IKJ56893I DATA SET $dsn NOT ALLOCATED, DATA SET ALREADY EXISTS"
mkdir -p "$root/$dsn" || fail "IKJ56893I DATA SET $dsn NOT ALLOCATED"
[ "$action" = alloc ] || rm -rf "$root/$dsn"
exit 0
