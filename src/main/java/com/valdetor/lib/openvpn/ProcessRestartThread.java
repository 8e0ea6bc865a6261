/*
 * Thread that reruns the owner's runProcess with the owner's config path. The new process is
 * stored in the owner's field and writes to the same static buffer, so the owner's stopProcess
 * still destroys it.
 */
package com.valdetor.lib.openvpn;

class ProcessRestartThread extends Thread {
    final OpenVpnProcessThread owner;

    ProcessRestartThread(OpenVpnProcessThread owner) { this.owner = owner; }

    @Override
    public void run() {
        String configFilePath = owner.profileConfig.getConfigFile();

        // start new process
        try {
            owner.runProcess(configFilePath);
        } catch (InterruptedException e) {
            owner.handleError(e.getMessage());
        }
    }
}
