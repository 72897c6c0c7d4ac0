#!/bin/sh
# Stand-in for the deployment manager's launcher, SASHome/SASDeploymentManager/9.4/sasdm.sh. The security
# update runs it as "sasdm.sh -vjrpruner -startuplocation <SASHome> -console" to prune the versioned
# jar repository. This stand-in prunes nothing: it records its call in sasdm.calls beside itself and exits 0.
echo "$@" >> "$(dirname "$0")/sasdm.calls"
exit 0
