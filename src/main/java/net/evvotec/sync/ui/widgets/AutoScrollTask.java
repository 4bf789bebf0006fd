package net.evvotec.sync.ui.widgets;

class AutoScrollTask implements Runnable{

    final ViewPagerExtended viewPager;

    AutoScrollTask(ViewPagerExtended viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void run() {
        // Posts itself again after 10000 ms unless the incremented value equals getPageCount().
        // Example: getCurrentItem() gives 2 with 3 pages, so item 3 stops the loop.
        int item = viewPager.getCurrentItem();
        item++;
        int pageCount = viewPager.getPageCount();
        viewPager.setCurrentItem(item);
        if( item != pageCount){
            viewPager.handler.postDelayed(viewPager.autoScrollRunnable, 10000);
        }
    }
}
