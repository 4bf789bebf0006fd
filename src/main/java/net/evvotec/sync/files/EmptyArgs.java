/*
 * Has no fields and no behavior; ImportFilesManager passes null for it when it constructs an
 * ImportTask.
 */
package net.evvotec.sync.files;

class EmptyArgs {
    EmptyArgs(){
    }
}
