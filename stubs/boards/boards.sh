#!/usr/bin/env bash
# Stand-in boards' network: creates the network namespace dona-boards with a veth pair (10.213.0.1/24
# here, 10.213.0.2/24 inside), runs the boards (Boards.java) in it until stopped, then removes it. Needs root.
set -eu
cleanup() {
    [ -n "${pid:-}" ] && kill "$pid" 2>/dev/null
    ip link del dona0 2>/dev/null || true
    ip netns del dona-boards 2>/dev/null || true
}
cleanup
trap cleanup EXIT
trap 'exit 0' INT TERM
ip netns add dona-boards
ip link add dona0 type veth peer name dona1 netns dona-boards
ip addr add 10.213.0.1/24 dev dona0
ip link set dona0 up
ip netns exec dona-boards ip addr add 10.213.0.2/24 dev dona1
ip netns exec dona-boards ip link set dona1 up
ip netns exec dona-boards ip link set lo up
ip netns exec dona-boards java "$(dirname "$0")/Boards.java" &
pid=$!
wait "$pid"
